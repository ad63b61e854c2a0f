/*
 * Describes an animation resource whose sprite is built from "/r/<id>.aef" plus a list of ".pwd"
 * files. load reads the id, the pwd ids, a flag and either saved sprite bytes or an image request;
 * with no pwd ids it takes defaults from resourceTable. getSprite is then called repeatedly, as
 * WaitScreen does on each paint, until the pwds have loaded. It attaches them, restores any saved
 * bytes and, for an editor resource, adds one extra pwd. isFromSave and isDirty carry that
 * progress between calls.
 */
package unnamed;

import java.io.IOException;

public final class ResourceSet extends Resource {
    /**
     * True only when the message flag is set and at least one pwd id was sent; it picks /r/121.pwd
     * over /r/120.pwd as the editor pwd.
     */
    public boolean hasPasswordFiles;
    private short resourceId = -1;
    private boolean isEditor;
    private byte[] savedData;
    private boolean isFromSave;
    /**
     * Set when the editor pwd is added, so later calls skip adding it again; paths that rebuild or
     * restore the sprite clear it.
     */
    private boolean isDirty;

    // 每行首元素为资源id，其余为该资源默认的密码文件id。
    private static short[][] resourceTable = new short[][]{{142, 5018, 5147, 5134, 133, 5305, 5143, 5139, 5148, 5135}, {242, 107, 106, 5305, 133, 108, 109, 116, 101}, {141, 5134, 5305, 5139, 5135}, {241, 106, 105, 5305, 108, 116, 101}, {132, 5106, 5108, 5104, 12, 5779, 5077, 5080, 5079, 5078, 5081}, {232, 16, 17, 5779, 12, 71, 75, 63, 67}, {131, 5104, 5106, 5779, 5077, 5078}, {231, 16, 15, 333, 5779, 71, 75, 63}, {122, 5055, 5056, 5054, 5029, 5033, 5031, 5027, 5028, 5030}, {222, 23, 39, 444, 33, 30, 39, 27, 24, 36}, {121, 5054, 5055, 5029, 5027, 5028}, {221, 23, 18, 444, 33, 30, 27, 24}, {112, 5058, 5057, 2264, 5063, 5060, 5061}, {212, 52, 62, 43, 56, 53, 59, 49, 40}, {111, 5057, 2264, 5062, 5060, 5111}, {211, 52, 43, 62, 56, 53, 49, 40, 48}};

    public ResourceSet(long id, boolean isEditor) {
        super(id, true);
        this.type = 1;
        this.isEditor = isEditor;
    }

    /**
     * The read order is fixed: short id, byte count, that many short ids, boolean, boolean, then
     * saved bytes only if the second boolean is true.
     */
    public final synchronized Resource load(InputMessage message) throws IOException {
        // 按照自定义的数据序列从message中读取相关信息。
        this.resourceId = message.readShort();

        // 比如："/r/333.aef"
        this.path = "/r/" + this.resourceId + ".aef";
        byte pwdCount = message.readByte();    // 密码文件数量。
        // readByte is signed, so a count byte above 127 arrives negative; rejecting it avoids a
        // NegativeArraySizeException.
        if (pwdCount < 0) {
            throw new IOException("invalid password file count: " + pwdCount);
        }

        this.passwordFiles = new String[pwdCount];

        for (int i = 0; i < this.passwordFiles.length; ++i) {
            this.passwordFiles[i] = "/r/" + message.readShort() + ".pwd";
        }

        this.hasPasswordFiles = message.readBoolean() && pwdCount > 0;

        // With saved bytes, no image request is made here. getSprite restores the sprite from those
        // bytes later.
        if (this.isFromSave = message.readBoolean()) {
            this.savedData = message.readBytes();
        } else {
            ImageLoader.getInstance().request(this.path, this, this.useCache);
        }

        // Defaults apply only when the message sent no ids. For example, id 141 gives /r/5134,
        // /r/5305, /r/5139 and /r/5135 .pwd; an id not in the table keeps the empty list.
        if (this.passwordFiles.length == 0) {
            for (int i = 0; i < resourceTable.length; ++i) {
                if (this.resourceId == resourceTable[i][0]) {
                    this.passwordFiles = new String[resourceTable[i].length - 1];

                    for (int j = 1; j < resourceTable[i].length; ++j) {
                        this.passwordFiles[j - 1] = "/r/" + resourceTable[i][j] + ".pwd";
                    }
                    break;
                }
            }
        }

        isDirty = false;
        return this;
    }

    public final synchronized Sprite getSprite() {
        return this.getSprite(true);
    }

    public final synchronized Sprite getSprite(boolean forceLoad) {
        if (this.passwordFiles == null || this.path == null) return null;
        // 获取到动画资源。
        Sprite sprite = ImageLoader.getInstance().loadSprite(this.path, this, this.useCache);
        boolean allLoaded;
        int i;

        // 获取不到或者 帧数为0。
        if (sprite == null || sprite.getPartCount() == 0) {
            // With no sprite, or one with no parts, each listed pwd is fetched. If any is missing,
            // an existing sprite is released and discarded.
            allLoaded = true;

            // 获取密码文件，并添加到sprite。
            for (i = 0; i < this.passwordFiles.length; ++i) {
                Pwd pwd;
                if ((pwd = ImageLoader.getInstance().getPwd(this.passwordFiles[i], this.useCache)) == null) allLoaded = false;
                else if (sprite != null)  sprite.addPassword(pwd);
            }

            // 有密码文件缺失时，释放掉sprite。
            if (!allLoaded && sprite != null) {
                sprite.release();
                sprite = null;
            }

            // Forces the restore branch below when forceLoad is false, in this call and in later
            // ones.
            this.isFromSave = true;
            this.isDirty = false;
        }

        // The forced load attaches pwds from resourceTable's row for resourceId, not from
        // passwordFiles; an id with no row gets none.
        if (forceLoad && sprite == null) {
            if ((sprite = ImageLoader.getInstance().loadSprite(this.path, this, this.useCache)) != null) {
                short[][] table = resourceTable;

                for (i = 0; i < table.length; ++i) {
                    if (this.resourceId != table[i][0]) continue;

                    for (int j = 1; j < table[i].length; ++j) {
                        sprite.addPassword(ImageLoader.getInstance().getPwd("/r/" + table[i][j] + ".pwd", this.useCache));
                    }

                    this.isDirty = false;
                    break;
                }
            }
        } else if (this.isFromSave) {
            // Restoring needs every pwd; the loop stops at the first one not yet available and
            // leaves the sprite untouched.
            boolean pwdsReady = true;

            Pwd[] pwds;
            pwds = new Pwd[this.passwordFiles.length];

            for (i = 0; i < this.passwordFiles.length; ++i) {
                pwds[i] = ImageLoader.getInstance().getPwd(this.passwordFiles[i], this.useCache);
                if (pwds[i] == null) {
                    pwdsReady = false;
                    break;
                }
            }

            if (pwdsReady && sprite != null) {
                // Saved bytes are restored over a released sprite, and restore errors are ignored.
                // isFromSave is cleared only when saved bytes exist, so without them this branch
                // reruns on each call.
                sprite.release();
                this.isDirty = false;
                if (this.savedData != null) {
                    try {
                        sprite.restore(this.savedData);
                    } catch (Exception ignored) {
                    }

                    this.isFromSave = false;
                }

                for (i = 0; i < this.passwordFiles.length; ++i) {
                    sprite.addPassword(pwds[i]);
                }
            }
        }

        // A null sprite clears isDirty, so the editor pwd is tried again on the next call that
        // gets a sprite.
        if (this.isEditor && !this.isDirty && sprite != null) {
            Pwd editorPwd;
            if ((editorPwd = ImageLoader.getInstance().getPwd(this.hasPasswordFiles ? "/r/121.pwd" : "/r/120.pwd", true)) != null) {
                this.isDirty = sprite.addPassword(editorPwd);
            }
        } else if (sprite == null) {
            this.isDirty = false;
        }

        return sprite;
    }
}
