/*
 * Wraps the list of identities offered after login, where each RoleListInfo pairs a type with a
 * display name as text.
 */
package com.privetor.data.identity;

import java.io.Serializable;
import java.util.List;

/**
 * The identities a user can pick after login.
 */
public class IdentityInfo {
    public List<RoleListInfo> role_list;

    public List<RoleListInfo> getRole_list() {
        return role_list;
    }

    public void setRole_list(List<RoleListInfo> role_list) {
        this.role_list = role_list;
    }

    /**
     * Only this inner role is Serializable, so a chosen role can be passed as a Serializable
     * extra, while IdentityInfo itself cannot.
     */
    public static class RoleListInfo implements Serializable {
        public String type;
        public String name;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
