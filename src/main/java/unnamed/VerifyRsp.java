/*
 * Response structure with four fields serialized under tags 0 to 3 in the order result, code,
 * signature, extra; readFrom and writeTo must keep those tags paired.
 */
package unnamed;

public final class VerifyRsp extends JceStruct {
    public int result = 0;
    public int code = 0;
    public byte[] signature = new byte[1];
    public int extra = 0;
    
    public VerifyRsp() {
    }
    
    public final String getStructName() {
        return "MTT.VerifyRspExt";
    }
    
    public final boolean equals(Object other) {
        VerifyRsp rsp = (VerifyRsp) other;
        
        if (ValueCompare.intEquals(this.result, rsp.result) && ValueCompare
                .intEquals(this.code, rsp.code)) {
            byte[] ownSignature = this.signature;
            byte[] otherSignature = rsp.signature;
            byte[] signatureCopy = ownSignature;
            if (ownSignature.equals(otherSignature) && ValueCompare.intEquals(this.extra, rsp.extra)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Write errors are caught and printed, so a caller never sees them.
     */
    public final void writeTo(DataWriter out) {
        try {
            out.write(this.result, 0);
            out.write(this.code, 1);
            out.write(this.signature, 2);
            out.write(this.extra, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void readFrom(DataReader in) {
        try {
            // Each field is reset before its read, so if a read throws, that field keeps its reset
            // value, earlier fields keep what was read and later ones keep their old values; the
            // exception is only printed.
            this.result = 0;
            this.result = in.read(this.result, 0, true);
            this.code = 0;
            this.code = in.read(this.code, 1, true);
            this.signature = new byte[1];
            this.signature[0] = 0;
            this.signature = in.readBytes(2, true);
            this.extra = 0;
            this.extra = in.read(this.extra, 3, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
