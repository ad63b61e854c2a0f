package unnamed;

/**
 * One unit's event list read by FightScreen.readEvent: (tag, value) pairs, applied to the unit by
 * apply(). The tags (ours, the code only fixes their value types):
 *   2 buff icon (MenuItem2 icon, cooldown = turns; 0 turns removes the icon),
 *   3 message shown above the unit, 4 action label, 5 new name,
 *   6 HP change, 7 MP change,
 *   8 status effect starts, 9 status effect ends (ids of FightScreen.createItem).
 */
public class Bone {
    public Part part;
    public byte[] types;
    public Object[] values;

    public void apply() {
        if (this.part == null || this.types == null) {
            return;
        }
        for (int i = 0; i < this.types.length; ++i) {
            Object value = this.values[i];
            switch (this.types[i]) {
                case 2: {
                    MenuItem2 buff = (MenuItem2) value;
                    for (int j = this.part.buffs.size() - 1; j >= 0; --j) {
                        if (buff.icon.equals(((MenuItem2) this.part.buffs.elementAt(j)).icon)) {
                            this.part.buffs.removeElementAt(j);
                        }
                    }
                    if (buff.cooldown > 0) {
                        this.part.buffs.addElement(buff);
                    }
                    break;
                }
                case 3: {
                    this.part.showMessage((String) value, 0xFFFFFF, 0x000000);
                    break;
                }
                case 4: {
                    this.part.actionLabel = (String) value;
                    break;
                }
                case 5: {
                    this.part.name = (String) value;
                    break;
                }
                case 6: {
                    this.part.changeHp((byte) 1, ((Integer) value).intValue());
                    break;
                }
                case 7: {
                    this.part.changeMp((byte) 1, ((Integer) value).intValue());
                    break;
                }
                case 8: {
                    this.part.applyItem(FightScreen.createItem(((Integer) value).intValue(), this.part.side), (byte) 0);
                    break;
                }
                case 9: {
                    this.part.removeItem(FightScreen.createItem(((Integer) value).intValue(), this.part.side));
                    break;
                }
            }
        }
    }
}
