package unnamed;

import java.io.IOException;

/**
 * Handles the logic messages GamePacketHandler does not list.
 *
 * Requests of this client whose replies are GamePacketHandler's:
 *   6020 buy by phone bill (话费购买 in the game-point shop, ItemOwnership): b shop type, l item id,
 *        s amount, as the shop's buy 6002; answered by 6002.
 *   6021 a guild's details (查看详情 in the guild lists 7413/7422/1041, MailSendRequest): l guild
 *        id; answered by 7410 (S text).
 *   9031 a pet goes to battle (出战 in the 魔宠 list, ItemOwnership mode 11): l pet id; answered by
 *        9031 (below).
 *
 * Requests of the player menus (MailSendRequest.playerAction) and of the relation lists
 * (ItemOwnership mode 45), each with the player's id (l), and their replies (below):
 * 2103 the relation lists (no fields), 2104 删除好友, 2105 剔除名单, 2106 拉黑名单, 2107 锁定/解锁
 * (then bool true to lock), 2108 复仇; 7520 查看, 7521 查看天赋, 7522 切磋, 7523 偷袭, 7524 申请入会;
 * 申请入队 sends 7505, answered by GamePacketHandler's 7505 (b 1 ok, else S message). The chat
 * line's 查看附件 sends 7525 (l the attached item's id), answered by 7206 (S description).
 */
public class FallbackPacketHandler {

    /** The battle now shown, for its round packets. */
    private FightScreen fightScreen;

    public void handle(InputMessage msg, int opcode) throws IOException {
        switch (opcode) {
            // 3002 reply to the enter request (CharacterSelectScene, auto-enter of 3019): the player
            // is in the world. long role id, S name, short level. The id is also the last role,
            // which 3019 enters again by itself after a reconnect.
            case 3002: {
                GameState.player.id = msg.readLong();
                GameData.playerName = msg.readString();
                GameData.playerLevel = msg.readShort();
                GameConfig.lastRoleId = GameState.player.id;
                GameState.setMode((byte) 2);
                GameState.scene = GameState.getInstance();
                GameCanvas.getInstance().popScreensFrom(0, true);
                GameCanvas.getInstance().pushScreen(GameState.getInstance());
                return;
            }
            // Battle packets (the 36xx family of FightScreen's requests 3602/3614/3617/3618/3619):
            // 3600 battle data: the player's skills, battle items and partner, which FightScreen
            // lists (fields below); 3601 start (FightScreen.load's fields), 3603 round or end
            // (readBattle's fields), 3614 reply to the close request: back to the world screen.
            case 3600: {
                // byte n, n x skill; byte n, n x item (long id, S label, int quantity, byte
                // subType: 1 HP or 2 MP potion); bool partner [long id, int hp, mp, maxHp, maxMp,
                // byte n, n x skill]
                readSkills(msg, GameData.skills);
                ObjectList inventory = GameData.getInstance().inventory;
                inventory.clear();
                for (int n = msg.readByte(); n > 0; --n) {
                    MenuItem2 item = new MenuItem2();
                    item.id = msg.readLong();
                    item.label = msg.readString();
                    item.quantity = msg.readInt();
                    item.subType = msg.readByte();
                    // bit 2: usable in battle
                    item.flags = 2;
                    inventory.add(item);
                }
                if (GameData.hasPartner = msg.readBoolean()) {
                    GameData.partnerData.id = msg.readLong();
                    GameData.partnerData.hp = msg.readInt();
                    GameData.partnerData.mp = msg.readInt();
                    GameData.partnerData.maxHp = msg.readInt();
                    GameData.partnerData.maxMp = msg.readInt();
                    readSkills(msg, GameData.partnerData.skills);
                }
                return;
            }
            case 3601: {
                FightScreen screen = FightScreen.load(msg);
                if (screen != null) {
                    this.fightScreen = screen;
                    GameCanvas.getInstance().pushScreen(screen);
                    screen.onSizeChanged(GameConfig.screenWidth, GameConfig.screenHeight);
                }
                return;
            }
            case 3603: {
                if (this.fightScreen != null) {
                    this.fightScreen.readBattle(msg);
                    this.fightScreen.setState(5);
                }
                return;
            }
            case 3614: {
                this.fightScreen = null;
                GameState.setMode((byte) 2);
                if (GameCanvas.getInstance().peekScreen() != GameState.getInstance()) {
                    GameCanvas.getInstance().pushScreen(GameState.getInstance());
                }
                return;
            }
            // The bank's replies, 6504 personal bank and 6507 guild store (BankScreen's requests
            // 6504 and 6506 await them): b result (1 ok), then i balance, or S message. The server
            // also sends one to open the bank (from an NPC's option): the screen comes up in the
            // reply's mode with its balance.
            case 6504:
            case 6507: {
                if (msg.readByte() != 1) {
                    MessageBox.show(null, msg.readString(), (byte) 20);
                    return;
                }
                BankScreen bank = BankScreen.getInstance();
                bank.setBankBalance(msg.readInt());
                if (GameCanvas.getInstance().peekScreen() != bank) {
                    bank.setMode((byte) (opcode == 6504 ? 1 : 2));
                    GameCanvas.getInstance().pushScreen(bank);
                }
                return;
            }
            // 2102 reply to adding a friend (form mode 10, which stays open for it), 2104-2107 to
            // the relation lists' requests, 7520 (查看: the message is the player's information)
            // and 7524: b result (1 ok), S message. Success closes the form and, with the relation
            // lists open, asks for them again (2103).
            case 2102:
            case 2104:
            case 2105:
            case 2106:
            case 2107:
            case 7520:
            case 7524: {
                boolean ok = msg.readByte() == 1;
                if (ok && GameCanvas.getInstance().peekScreen() instanceof GameFormScreen) {
                    GameCanvas.getInstance().popTop();
                }
                GameCanvas.getInstance().pushScreen(new Dialog(null, msg.readString()));
                if (ok && opcode < 2108 && ItemOwnership.relations() != null) {
                    new ServerRequest(2103, 2103).send();
                }
                return;
            }
            // 2103 the relation lists, in the tabs' order 好友, 联系人, 黑名单, 仇人: each b n, n x
            // (l id, S name), an enemy then bool locked. They open the lists' screen, or refill
            // the open one on the same tab.
            case 2103: {
                ItemList[] tabs = new ItemList[4];
                for (int i = 0; i < tabs.length; i++) {
                    ObjectList rows = new ObjectList();
                    for (int n = msg.readByte(); n > 0; --n) {
                        MenuItem2 row = new MenuItem2();
                        row.id = msg.readLong();
                        row.label = msg.readString();
                        // buildLockMenu offers 解锁 when locked is set, else 锁定
                        row.locked = i == 3 && msg.readBoolean();
                        rows.add(row);
                    }
                    tabs[i] = new ItemList(new String[] {"好友", "联系人", "黑名单", "仇人"}[i]);
                    tabs[i].setProvider(rows);
                }
                ItemOwnership screen = ItemOwnership.relations();
                if (screen == null) {
                    screen = new ItemOwnership(45);
                    screen.setTitle("关系列表");
                    GameCanvas.getInstance().pushScreen(screen);
                }
                byte tab = screen.tabIndex;
                screen.setTabs(tabs);
                screen.tabIndex = tab;
                return;
            }
            // 7521 another player's talent tree (查看天赋): b result; 1: l player id (TalentPage's
            // id for a node's 3504), S name, b n, n x node (b slot, b tier, i id, S name, i max
            // level, i parent id, z active, i level, i extra level, i icon); else S message.
            case 7521: {
                if (msg.readByte() != 1) {
                    GameCanvas.getInstance().pushScreen(new Dialog(null, msg.readString()));
                    return;
                }
                TalentPage.viewedPlayerId = msg.readLong();
                String name = msg.readString();
                MenuItem2[] nodes = new MenuItem2[32];
                for (int n = msg.readByte(); n > 0; --n) {
                    MenuItem2 node = new MenuItem2();
                    node.slot = msg.readByte();
                    node.tier = msg.readByte();
                    node.id = msg.readInt();
                    node.label = msg.readString();
                    node.maxLevel = msg.readInt();
                    node.parentId = msg.readInt();
                    node.activated = msg.readBoolean();
                    node.baseLevel = msg.readInt();
                    node.extraLevel = msg.readInt();
                    node.iconId = msg.readInt();
                    nodes[node.slot] = node;
                }
                TalentPage.titleText = "查看天赋";
                GameCanvas.getInstance().pushScreen(new TalentPage(nodes, name));
                return;
            }
            // 7522 切磋, 7523 偷袭, 2108 复仇 refused: b 0, S message. Accepted, the server starts
            // the battle as the wild region's does (3600, 3601, or its dialog that asks for 3607).
            case 2108:
            case 7522:
            case 7523:
                if (msg.readByte() != 1) {
                    GameCanvas.getInstance().showDialogWithTimeout(new Dialog(null, msg.readString()), (short) 15);
                }
                return;
            // 7301 a chat line (the players' lines, the sender's own included): b channel (as
            // GameFormScreen sends it, 2 private), l sender id, S sender, [channel 2: l target id,
            // S target], l attached item id (-1 none), S text. It goes to the chat log and the
            // message bar.
            case 7301: {
                byte channel = msg.readByte();
                long senderId = msg.readLong();
                String sender = msg.readString();
                long targetId = channel == 2 ? msg.readLong() : -1L;
                String target = channel == 2 ? msg.readString() : null;
                long itemId = msg.readLong();
                String text = msg.readString();
                ChatManager.getInstance().addMessage(channel, senderId, sender, targetId, target, itemId, text, (byte) 0);
                GameCanvas.getInstance().addMessage(new StringBuffer().append('[').append(sender).append(']').append(text).toString(), 2, (byte) 2);
                return;
            }
            // 9030 the pet list (魔宠), with the enter reply and whenever it changes: b n, n x (l id,
            // S name, b category (100: may be fused, 40199), b status (1: not offered for fusion),
            // b flags (bit 0: may go with a mail or a chat line), S description (查看)).
            case 9030: {
                ObjectList pets = GameData.getInstance().pets;
                pets.clear();
                for (int n = msg.readByte(); n > 0; --n) {
                    MenuItem2 pet = new MenuItem2();
                    pet.id = msg.readLong();
                    pet.label = msg.readString();
                    pet.category = msg.readByte();
                    pet.status = msg.readByte();
                    pet.flags = msg.readByte();
                    pet.description = msg.readString();
                    pets.add(pet);
                }
                return;
            }
            // 9031 reply to 出战: b result (1 ok), S message. Success makes the chosen pet the one
            // in battle (status 1, which fusion leaves out) and the others not (0).
            case 9031: {
                boolean accepted = msg.readByte() == 1;
                String text = msg.readString();
                ObjectList pets = GameData.getInstance().pets;
                for (int i = 0; accepted && i < pets.size(); i++) {
                    MenuItem2 pet = (MenuItem2) pets.get(i);
                    pet.status = pet.id == ItemOwnership.selectedId ? 1 : 0;
                }
                GameCanvas.getInstance().pushScreen(new Dialog(null, text));
                return;
            }
            // 9026 reply to a pet's rename (form mode 21, which stays open for it): b result (1 ok),
            // S message. Success gives the pet its new name and closes the form; a refusal is the
            // form's tip.
            case 9026: {
                boolean renamed = msg.readByte() == 1;
                String text = msg.readString();
                GameCanvas canvas = GameCanvas.getInstance();
                if (!renamed) {
                    if (canvas.peekScreen() instanceof GameFormScreen) {
                        ((GameFormScreen) canvas.peekScreen()).showTip(text);
                    }
                    return;
                }
                ObjectList pets = GameData.getInstance().pets;
                for (int i = 0; i < pets.size(); i++) {
                    if (((MenuItem2) pets.get(i)).id == ItemOwnership.selectedId) {
                        ((MenuItem2) pets.get(i)).label = ItemOwnership.pendingName;
                    }
                }
                if (canvas.peekScreen() instanceof GameFormScreen) {
                    canvas.popTop();
                }
                canvas.pushScreen(new Dialog(null, text));
                return;
            }
        }
    }
    /**
     * Skills of 3600: byte n, n x (int id, S label, S icon, byte usage (2/3: the player may use it
     * in battle), int level, int mpCost, int hpCost, byte cooldown length, byte targetKind).
     */
    private static void readSkills(InputMessage msg, ObjectList skills) throws IOException {
        skills.clear();
        for (int n = msg.readByte(); n > 0; --n) {
            MenuItem2 skill = new MenuItem2();
            skill.category = 1;
            skill.id = msg.readInt();
            skill.label = msg.readString();
            skill.icon = msg.readString();
            skill.usage = msg.readByte();
            skill.level = msg.readInt();
            skill.mpCost = msg.readInt();
            skill.hpCost = msg.readInt();
            skill.subType = msg.readByte();
            skill.targetKind = msg.readByte();
            skills.add(skill);
        }
    }

    /** The model block of a unit that is not a player character, read by Resource.load. */
    public static Resource load(InputMessage msg, long id, boolean cache) throws IOException {
        return new Resource(id, cache).load(msg);
    }
}
