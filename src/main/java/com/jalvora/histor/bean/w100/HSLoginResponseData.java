/*
 * Models a login reply in three nested levels: the outer object holds a token string and a permit,
 * the permit holds a user, and the user holds one integer. Gson builds each level from the
 * matching JSON object, and an absent object leaves its reference null, so chaining
 * getPermit().getUser() needs a null check at each step.
 */
package com.jalvora.histor.bean.w100;

import com.google.gson.annotations.SerializedName;

public class HSLoginResponseData {

    /**
     * The key contains a space, so it reaches this field only through the annotation.
     */
    @SerializedName("access_token code")
    private String access_token_code;

    private PermitBean permit;

    public String getAccess_token_code() {
        return access_token_code;
    }

    public void setAccess_token_code(String access_token_code) {
        this.access_token_code = access_token_code;
    }

    public PermitBean getPermit() {
        return permit;
    }

    public void setPermit(PermitBean permit) {
        this.permit = permit;
    }

    public static class PermitBean {

        private UserBean user;

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public static class UserBean {

            /**
             * A primitive int, so a missing key reads back as 0 and cannot be told apart from an
             * explicit 0.
             */
            private int create_guest;

            public int getCreate_guest() {
                return create_guest;
            }

            public void setCreate_guest(int create_guest) {
                this.create_guest = create_guest;
            }
        }
    }
}
