package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tabbed item/list screen built with a mode (bag, shop, relations, task pool, the NPC item
 * services ...). GameCanvas also builds this screen with modes of its own, disjoint from the ones
 * built here. The mode picks the action offered on an item
 * (MenuCatalog.buildItemActionMenu): 1/22 store, 2/18/23 retrieve, 4/20 buy, 5 forge, 15 enchant,
 * 16 refine, 14 upgrade, 6 sell, 10 consign, 35 exchange, 29 socket, 30/33 inlay, 31 bind, 32
 * unbind; 0 is the bag, 3 the shop list, 11 the pets, 17 the task pool, 21/38 guild relations, 26
 * pet fusion, 45 the player's relation lists (关系列表: 好友, 联系人, 黑名单, 仇人, filled by 2103).
 * The store screens 1 and 22 list the stored items beside the bag: that tab's items are retrieved
 * (modes 2 and 23). The game-point shop (6001 type 0) buys by phone bill or by points.
 */
public class ItemOwnership implements Screen, ItemListener, DialogListener {
    // 6001 shop type; 6012 pending confirm (text, item id, amount, type).
    public static byte lastType;
    public static String pendingText;
    public static long pendingId;
    public static short pendingAmount;
    public static byte pendingType;
    // The pet chosen for a rename (9026) and its new name.
    public static long selectedId = -1L;
    public static String pendingName;
    // NPC item services: the owner, the item and amount, the chosen item and target.
    public static long ownerId;
    public static int itemId;
    public static int amount;
    public static MenuItem2 selectedItem;
    public static MenuItem2 selectedTarget;

    public int mode;
    public byte tabIndex;
    public int totalCount;
    public int pageIndex;
    public ObjectList allList;
    public ObjectList allyList;
    public ObjectList enemyList;
    public ObjectList ownedList;
    public ObjectList bagList;
    public ObjectList tempList;
    private String title;
    private ItemList[] tabs;
    private boolean showAll;
    private MenuItem2 selected;
    private boolean titled;
    // The buy whose amount is being typed: 2 购买, 9 话费购买, 10 点数购买.
    private int buyKind;

    public ItemOwnership(int mode) {
        this.mode = mode;
        // The NPC services work on the bag; the screens that 6001/6003/7255/7419/7427 fill get
        // their tabs from the packet.
        ItemList bag = new ItemList("背包");
        bag.setProvider(GameData.getInstance().bagItems);
        if (mode == 1 || mode == 22) {
            // 存入 (40010, the guild's 40163): the server answers the code's 2001 with the stored
            // items (6011 records of type 1 or 4), which this tab lists.
            ownedList = new ObjectList();
            bagList = new ObjectList();
            tempList = new ObjectList();
            ItemList stored = new ItemList(mode == 1 ? "仓库" : "公会仓库");
            stored.setProvider(ownedList);
            setTabs(new ItemList[] { bag, stored });
            return;
        }
        setTabs(new ItemList[] { bag });
    }

    /** The service of the open tab: the store screens' second tab retrieves (1 -> 2, 22 -> 23). */
    private int service() {
        return tabIndex == 1 && (mode == 1 || mode == 22) ? mode + 1 : mode;
    }

    /** Whether the bag holds an item with this code (e.g. 28, the speaker horn for 喊话). */
    public static boolean hasItem(int code) {
        ObjectList bag = GameData.getInstance().bagItems;
        for (int i = 0; i < bag.size(); i++) {
            if (((MenuItem2) bag.get(i)).code == code) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the guilds listed on the relation screen on top, comma separated ("" if none). */
    public static String getGuildIds() {
        Object top = GameCanvas.getInstance().peekScreen();
        StringBuffer ids = new StringBuffer();
        if (top instanceof ItemOwnership && ((ItemOwnership) top).allList != null) {
            ObjectList list = ((ItemOwnership) top).allList;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    ids.append(',');
                }
                ids.append(((MenuItem2) list.get(i)).id);
            }
        }
        return ids.toString();
    }

    public void setTabs(ItemList[] tabs) {
        this.tabs = tabs;
        tabIndex = 0;
        int top = GameConfig.fontHeight + 5 + GameConfig.fontHeight + 4;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setRenderer(this);
            tabs[i].enableKey5();
            tabs[i].setBounds(6, top, GameConfig.screenWidth - 12, GameConfig.screenHeight - top - 19, false, Graphics.TOP | Graphics.LEFT);
        }
        if (tabs.length > 0 && !titled) {
            title = tabs[0].title;
        }
    }

    /** Every entry is offered, not only the ones marked selectable (the shop list, 6003). */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setTitle(String title) {
        this.title = title;
        titled = true;
    }

    /** The relation lists' screen (mode 45) on the screen stack, or null. */
    public static ItemOwnership relations() {
        GameCanvas canvas = GameCanvas.getInstance();
        for (int i = canvas.screenCount() - 1; i >= 0; i--) {
            if (canvas.screenAt(i) instanceof ItemOwnership && ((ItemOwnership) canvas.screenAt(i)).mode == 45) {
                return (ItemOwnership) canvas.screenAt(i);
            }
        }
        return null;
    }

    /** 7420: a new relation; position 1 is an ally, 2 an enemy. */
    public void addRelation(MenuItem2 item) {
        if (allList == null) {
            allList = new ObjectList();
        }
        GameData.placeItem(item, allList);
        if (item.position == 1 && allyList != null) {
            GameData.placeItem(item, allyList);
        } else if (item.position == 2 && enemyList != null) {
            GameData.placeItem(item, enemyList);
        }
    }

    /** 5005/6011: the item records the operation changed (GamePacketHandler.applyItemUpdate). */
    public void handlePacket(InputMessage msg) throws java.io.IOException {
        byte type = msg.readByte();
        if (ownedList == null) {
            ownedList = new ObjectList();
            bagList = new ObjectList();
            tempList = new ObjectList();
        }
        GamePacketHandler.applyItemUpdate(msg, type, this);
    }

    private ItemList current() {
        return tabs == null || tabs.length == 0 ? null : tabs[tabIndex % tabs.length];
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
        if (keyCode == -7) {
            GameCanvas.getInstance().popTop();
            return;
        }
        if ((keyCode == -3 || keyCode == 52) && tabs != null && tabs.length > 1) {
            tabIndex = (byte) ((tabIndex + tabs.length - 1) % tabs.length);
            return;
        }
        if ((keyCode == -4 || keyCode == 54) && tabs != null && tabs.length > 1) {
            tabIndex = (byte) ((tabIndex + 1) % tabs.length);
            return;
        }
        if (current() != null) {
            current().handleKey(keyCode);
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x9BA6A1);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameCanvas.drawBackground(g);
        int y = GameCanvas.drawTitleBar(g, title == null ? "" : title);
        if (tabs != null) {
            // The tab names in a row, the open one highlighted.
            int x = 4;
            for (int i = 0; i < tabs.length; i++) {
                String name = tabs[i].title == null ? "" : tabs[i].title;
                int w = Colors.stringWidth(GameConfig.font, name) + 8;
                if (i == tabIndex % tabs.length) {
                    GameCanvas.drawHighlight(g, x, y, w, GameConfig.fontHeight + 2);
                }
                Colors.drawText(g, name, x + 4, y + 1, 0x302B28, Graphics.TOP | Graphics.LEFT, true);
                x += w + 2;
            }
            if (current() != null) {
                current().paint(g);
                current().drawScrollBar(g, GameConfig.screenWidth - 4);
            }
        }
        GameCanvas.drawBottomBar(g);
    }

    /** An entry was chosen: its action menu, or the action itself. */
    public void onItemAction(MenuItem2 item) {
        if (item == null) {
            return;
        }
        if (!showAll && mode == 4 && !item.selectable) {
            return;
        }
        selected = item;
        selectedId = item.id;
        GameCanvas canvas = GameCanvas.getInstance();
        ServerRequest request;
        switch (mode) {
            case 3: // the shop list: that shop's items (6001)
                (request = new ServerRequest(6001, 6001)).writeByte(item.option);
                request.send();
                return;
            case 17: // a task of the pool: its steps
                StringBuffer steps = new StringBuffer();
                for (int i = 0; item.stepNames != null && i < item.stepNames.length - 1; i++) {
                    steps.append(i + 1).append('.').append(item.stepNames[i]).append('\n');
                }
                canvas.pushScreen(new Dialog(item.label, steps.toString()));
                return;
            case 38:
                return;
            case 26: // pet fusion: the main pet, then the second one
                if (selectedItem == null || selectedTarget != null) {
                    selectedItem = item;
                    selectedTarget = null;
                    canvas.pushScreen(new Dialog(null, "请选择参与合成的副宠"));
                    return;
                }
                selectedTarget = item;
                confirm(-36, "确定合成魔宠？");
                return;
            default:
                break;
        }
        InputDialog menu = new InputDialog(this);
        menu.show(0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT, null, "");
        canvas.pushScreen(menu);
    }

    /**
     * 比较: the chosen equipment beside the other one worn in its place (same category and kind),
     * by the attributes 5013 brings (name, amount, flags, position); none worn is refused.
     */
    private static void compare(MenuItem2 item) {
        ObjectList bag = GameData.getInstance().bagItems;
        MenuItem2 worn = null;
        for (int i = 0; i < bag.size(); i++) {
            MenuItem2 other = (MenuItem2) bag.get(i);
            if (other != item && other.position != 0 && other.category == item.category && other.subKind == item.subKind) {
                worn = other;
            }
        }
        if (worn == null) {
            GameCanvas.getInstance().pushScreen(new Dialog(null, "该位置没有可比较的装备！"));
            return;
        }
        StringBuffer text = new StringBuffer();
        text.append(item.label).append(" | ").append(worn.label);
        text.append("\n数量：").append(item.amount).append(" | ").append(worn.amount);
        text.append("\n标记：").append(item.flags).append(" | ").append(worn.flags);
        text.append("\n位置：").append(item.position).append(" | ").append(worn.position);
        GameCanvas.getInstance().pushScreen(new Dialog("比较", text.toString()));
    }

    /** A yes/no dialog whose yes key runs the code (GameCanvas.handleAction). */
    private static void confirm(int code, String text) {
        Dialog dialog = new Dialog(null, text);
        MenuItem2 yes = new MenuItem2();
        yes.label = "";
        yes.code = code;
        MenuItem2 no = new MenuItem2();
        no.label = "";
        no.code = -100;
        dialog.setSoftKeys(yes, no);
        GameCanvas.getInstance().pushScreen(dialog);
    }

    /** The action menu of the mode for the chosen entry (the bag: use menu). */
    public MenuItem2[] getItems() {
        if (mode == 0) {
            return MenuCatalog.buildUseMenu((byte) (selected == null ? 0 : selected.category));
        }
        if (mode == 21) { // guild relations: the chosen guild's relation (position) is not offered
            return MenuCatalog.buildGuildSettingMenu(selected == null ? -1 : selected.position);
        }
        if (mode == 45) { // the friends' menu has 删除好友 and 拉黑名单, the contacts' 加为好友 and 剔除名单
            return tabIndex == 0 ? MenuCatalog.buildContactMenu() : tabIndex == 1 ? MenuCatalog.buildFriendMenu()
                    : tabIndex == 2 ? MenuCatalog.buildBlacklistMenu() : MenuCatalog.buildLockMenu(selected);
        }
        if (mode == 11) {
            return MenuCatalog.buildPetMenu();
        }
        if (mode == 4 && lastType == 0) { // the game-point shop (游戏点商店 asks 6003 with 0)
            return MenuCatalog.buildPurchaseMenu();
        }
        return MenuCatalog.buildItemActionMenu((byte) service());
    }

    /** An action of the menu: 返回 (3) closes the menu, the others are sent for the chosen entry. */
    public void setItem(MenuItem2 item) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.popTop();
        if (item == null || selected == null) {
            return;
        }
        int action = (int) item.id;
        ServerRequest request;
        if (mode == 0) {
            if (action == 5) { // 装备
                (request = new ServerRequest(5005, 5005)).writeByte((byte) 0);
                request.writeLong(selected.id);
                request.send();
            } else if (action == 1 || action == 2) { // 使用 (5002), 丢弃 (5003)
                (request = new ServerRequest(action == 1 ? 5002 : 5003)).writeLong(selected.id);
                request.send();
            } else if (action == 8) { // 比较
                compare(selected);
            }
            return;
        }
        if (mode == 11) {
            if (action == 0) { // 查看
                canvas.pushScreen(new Dialog(selected.label, selected.description));
            } else if (action == 1) { // 出战 (9031)
                (request = new ServerRequest(9031, 9031)).writeLong(selected.id);
                request.send();
            } else if (action == 2) { // 改名: the form sends 9026 for selectedId
                canvas.pushScreen(GameFormScreen.openScreen((byte) 21));
            }
            return;
        }
        if (mode == 21) {
            if (action == 0) { // 输入公会名设置: the form asks for the name and the relation
                canvas.pushScreen(GameFormScreen.openScreen((byte) 15));
            } else if (action != 4) { // 设为中立/同盟/敌对: the form's request for the chosen guild
                (request = new ServerRequest(7420, 7420)).writeByte((byte) 0);
                request.writeString(selected.label);
                request.writeByte((byte) (action - 1));
                request.send();
            }
            return;
        }
        if (mode == 45) { // a relation's own requests (l player id); the other entries as a player's menu
            int packet;
            switch (action) {
                case 6: // 删除好友
                    packet = 2104;
                    break;
                case 14: // 剔除名单
                    packet = 2105;
                    break;
                case 9: // 拉黑名单
                    packet = 2106;
                    break;
                case 11: // 锁定
                case 12: // 解锁
                    packet = 2107;
                    break;
                case 10: // 复仇
                    packet = 2108;
                    break;
                case 7: // 返回
                    return;
                default: // 查看 0, 密语 1, 写邮件 2, 邀请组队 3, 邀请入会 4, 添加好友 5, 申请入队 8, 加为好友 13
                    MailSendRequest.playerAction(new int[] {0, 4, 5, 1, 7, 6, 0, 0, 8, 0, 0, 0, 0, 6}[action], selected.id, selected.label);
                    return;
            }
            (request = new ServerRequest(packet)).writeLong(selected.id);
            if (packet == 2107) {
                request.writeBoolean(action == 11);
            }
            request.send();
            return;
        }
        switch (action) {
            case 3: // 返回
                return;
            case 2: // 购买: the amount first, then 6002 (onDialogResult)
            case 9: // 话费购买: 6020
            case 10: // 点数购买: 6002 in the game-point shop
                buyKind = action;
                NumericInput prompt = new NumericInput(this);
                prompt.setup(selected.label, "请输入购买数量：", null, null, false);
                prompt.setValue(1L);
                prompt.setLimit(Short.MAX_VALUE);
                canvas.pushScreen(prompt);
                return;
            case 8: // 出售: the price first (6012), then the sale (6010)
                (request = new ServerRequest(6012, 6012)).writeLong(selected.id);
                request.send();
                return;
            default: // the other services: the item and the service, answered by 5005
                itemId = (int) selected.id;
                amount = (int) selected.amount;
                (request = new ServerRequest(5005, 5005)).writeByte((byte) service());
                request.writeLong(selected.id);
                request.send();
                return;
        }
    }

    /**
     * The buy amount (mode 4) buys the chosen item (6002; by phone bill 6020, answered as 6002); the
     * 6012 confirm (mode 6) sells the pending item (6010).
     */
    public void onDialogResult(Screen screen, byte option, byte result) {
        GameCanvas.getInstance().removeScreen(screen);
        if (result == 1 && screen instanceof NumericInput) {
            ServerRequest request;
            (request = new ServerRequest(buyKind == 9 ? 6020 : 6002, 6002)).writeByte(lastType);
            request.writeLong(selected.id);
            request.writeShort((short) ((NumericInput) screen).getValue());
            request.send();
        } else if (result == 1) {
            ServerRequest request;
            (request = new ServerRequest(6010, 6010)).writeLong(pendingId);
            request.writeShort(pendingAmount);
            request.writeByte(pendingType);
            request.send();
        }
    }

    public void drawItemNormal(Graphics g, MenuItem2 item, int x, int y) {
        Colors.drawText(g, itemText(item), x + 2, y, 0x302B28, Graphics.TOP | Graphics.LEFT, true);
    }

    public void drawItemSelected(Graphics g, MenuItem2 item, int x, int y, int width) {
        GameCanvas.drawHighlight(g, x, y - 1, width, GameConfig.fontHeight + 2);
        Colors.drawText(g, itemText(item), x + 2, y, 0xC24211, Graphics.TOP | Graphics.LEFT, true);
    }

    /** The label, with the count when more than one, or the price in the shop. */
    private String itemText(MenuItem2 item) {
        if (mode == 4) {
            return item.label + "  " + item.score;
        }
        if (item.amount > 1) {
            return item.label + "X" + item.amount;
        }
        return item.label;
    }

    public boolean isFullScreen() {
        return true;
    }

    public void onSizeChanged(int width, int height) {
        if (tabs != null) {
            setTabs(tabs);
        }
    }

    public void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel("确定");
        GameCanvas.getInstance().setRightLabel("返回");
    }
}
