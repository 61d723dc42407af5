/*
 * Pairs a guest user id with a nested permission object whose only field is an external_disk int.
 * In the sample record, user_id is 2 and external_disk is 1.
 */
package com.jalvora.histor.bean.h100;

/**
 * 类描述：访客权限管理实体类
 */

public class GuestPermissionBean {

    /**
     * permit : {"external_disk":1}
     * user_id : 2
     */

    private PermBean permit;
    private int user_id;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Returns null until a PermBean is set or parsed, so check it before reading external_disk.
     */
    public PermBean getPermit() {
        return permit;
    }

    public void setPermit(PermBean permit) {
        this.permit = permit;
    }

    /**
     * A freshly built PermBean reports external_disk as 0 until it is set.
     */
    public static class PermBean {
        /**
         * external_disk : 1
         */

        private int external_disk;

        public int getExternal_disk() {
            return external_disk;
        }

        public void setExternal_disk(int external_disk) {
            this.external_disk = external_disk;
        }
    }
}
