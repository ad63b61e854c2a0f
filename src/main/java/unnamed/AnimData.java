/*
 * Holds one animation's data: a label, a type, its parts with matching offset, matrix and flag
 * rows, and bones plus HP/MP and skill values. allocate fills the four per-part arrays together,
 * so index i means the same part in each, and applyBones runs the bones once.
 */
package unnamed;

public final class AnimData {
    public String label;
    public byte type;
    public Part part;
    public Part[] parts;
    public boolean isFleeing;
    public int[][] offsets;
    public int[][] matrices;
    public byte[] flags;

    /**
     * Replaces all four arrays with new ones of length count, dropping earlier contents; offsets
     * and matrices start with null rows, and flags with zeros.
     */
    public final void allocate(int count) {
        this.parts = new Part[count];
        this.offsets = new int[count][];
        this.matrices = new int[count][];
        this.flags = new byte[count];
    }

    public Bone[] bones;
    public int hpGain;
    public int mpGain;
    public int hpChange;
    public int mpChange;
    public short skillFlag;
    public boolean removeTarget;
    Matrix matrix;

    /**
     * Each slot is nulled before its bone is applied. Calling this again does nothing, because
     * bones is then null.
     */
    public final void applyBones() {
        if (this.bones == null) return;
        for (int i = 0; i < this.bones.length; ++i) {
            Bone bone = this.bones[i];
            this.bones[i] = null;
            if (bone != null) {
                bone.apply();
            }
        }
        this.bones = null;
    }
}
