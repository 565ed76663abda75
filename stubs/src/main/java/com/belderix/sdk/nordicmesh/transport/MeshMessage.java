// Stand-in for the BLE-mesh library that the Belderix mesh SDK repackages (not served here): a mesh message: opcode, parameters, source and destination address.
package com.belderix.sdk.nordicmesh.transport;

public class MeshMessage {
    protected int opCode;
    protected byte[] parameters = new byte[0];
    protected int src;
    protected int dst;

    public MeshMessage() {
    }

    public MeshMessage(int opCode, byte[] parameters, int src, int dst) {
        this.opCode = opCode;
        this.parameters = parameters == null ? new byte[0] : parameters;
        this.src = src;
        this.dst = dst;
    }

    public int getOpCode() {
        return opCode;
    }

    public byte[] getParameters() {
        return parameters;
    }

    public int getParametersLength() {
        return parameters == null ? 0 : parameters.length;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public int getDst() {
        return dst;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }
}
