/*
 * Pairs a permission group name with an int status in one serializable value whose public fields
 * can be set directly or through the two-argument constructor.
 */
package com.alibaba.dingpaas.aim;

import java.io.Serializable;

public final class AIMGroupPermission implements Serializable {
    // fields
    // the permission group
    public String permissionGroup;
    // permission status
    public int status;

    public AIMGroupPermission () {
        // The default constructor leaves permissionGroup null and status at zero.
        status = 0;
    }

    public AIMGroupPermission (
            String permissionGroup,
            int status) {
        this.permissionGroup = permissionGroup;
        this.status = status;
    }

    public String getPermissionGroup() {
        return this.permissionGroup;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // For group "g" and status 1 the result is AIMGroupPermission{permissionGroup=g,status=1},
        // and a null group prints as permissionGroup=null.
        StringBuilder sb = new StringBuilder();
        sb.append("AIMGroupPermission");
        sb.append("{");
        sb.append("permissionGroup=");
        sb.append(this.permissionGroup);
        sb.append(",");
        sb.append("status=");
        sb.append(this.status);
        sb.append("}");
        return sb.toString();
    }

    private static final long serialVersionUID = -4433331435923632221L;

}
