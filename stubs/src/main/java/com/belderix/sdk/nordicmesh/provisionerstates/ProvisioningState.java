// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): the provisioning states, each with a status code.
package com.belderix.sdk.nordicmesh.provisionerstates;

public class ProvisioningState {
    public enum States {
        PROVISIONING_INVITE(0),
        PROVISIONING_CAPABILITIES(1),
        PROVISIONING_START(2),
        PROVISIONING_PUBLIC_KEY_SENT(3),
        PROVISIONING_PUBLIC_KEY_RECEIVED(4),
        PROVISIONING_AUTHENTICATION_STATIC_OOB_WAITING(5),
        PROVISIONING_CONFIRMATION_SENT(6),
        PROVISIONING_CONFIRMATION_RECEIVED(7),
        PROVISIONING_RANDOM_SENT(8),
        PROVISIONING_RANDOM_RECEIVED(9),
        PROVISIONING_DATA_SENT(10),
        PROVISIONING_COMPLETE(11),
        PROVISIONING_FAILED(12);

        private final int state;

        States(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        public static States fromStatusCode(int statusCode) {
            for (States s : values()) {
                if (s.state == statusCode) return s;
            }
            return PROVISIONING_FAILED;
        }
    }
}
