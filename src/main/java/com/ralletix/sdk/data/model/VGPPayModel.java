package com.ralletix.sdk.data.model;

/**
 * One purchase that the game asks for: the role that gets it, the game's order and the store item.
 */
public class VGPPayModel {
    private final String server_id;
    private final String character_id;
    private final String partner_token;
    private final String item_id;

    public VGPPayModel(String server_id, String character_id, String partner_token, String item_id) {
        this.server_id = server_id;
        this.character_id = character_id;
        this.partner_token = partner_token;
        this.item_id = item_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getCharacter_id() {
        return character_id;
    }

    public String getPartner_token() {
        return partner_token;
    }

    public String getItem_id() {
        return item_id;
    }
}
