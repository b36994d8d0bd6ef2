// Stand-in for the game engine's role info (com.nirvana), which can't be had here.
package com.nirvana.channelagent;

public class UserInfo {
    private final int zoneId;
    private final long roleId;
    private final int roleLevel;

    public UserInfo(int zoneId, long roleId, int roleLevel) {
        this.zoneId = zoneId;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
    }

    public int GetZoneId() {
        return zoneId;
    }

    public long GetRoleId() {
        return roleId;
    }

    public int GeteRoleLevel() {
        return roleLevel;
    }
}
