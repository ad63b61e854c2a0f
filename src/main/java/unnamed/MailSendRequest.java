package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import start.StartGame;

/**
 * A list/text screen of many modes: 1 server picker, 2 players around, 3/6/19/20 attachment
 * pickers (添加 attaches to the chat or the mail), 5 mail list, 8 guild members, 9 mail to send, 10 mail read, 11/17/18/21/22 rankings and guild lists, 15 and
 * 23 texts, 31 the chat log. A title over an ItemList or a text; the left soft key (or fire) opens the mode's menu
 * or chooses, the right soft key closes it when it may be closed.
 */
public class MailSendRequest implements Screen, ItemListener, DialogListener {
    // Mail counters of the open list (7201) and the mail being read.
    public static byte pendingRead;
    public static byte pendingAttach;
    // The guild member chosen in the member list (mode 8).
    public static MenuItem2 selectedMember;
    // The server chosen in the server picker (mode 1).
    public static MenuItem2 selectedServer;

    public byte mode;
    // The compose menu's number being typed: 3 添加金币, 6 设置价格.
    private int editing;
    private String title;
    private ItemList list;
    private String text;
    private String[] lines;
    private int firstLine;
    private boolean closeable = true;
    private boolean selectable = true;
    private int top;

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setContent(String title, ItemList list) {
        this.title = title;
        this.list = list;
        this.text = null;
        list.setRenderer(this);
        list.enableKey5();
        layout();
        skipHeader(1);
    }

    /** Header rows (headerFlag -1, e.g. 推荐服务器) are titles: the cursor passes over them. */
    private void skipHeader(int direction) {
        MenuItem2[] items = list.getItems();
        int i = list.getSelectedIndex();
        if (items != null && i >= 0 && i < items.length && items[i] != null && items[i].headerFlag == -1
                && i + direction >= 0 && i + direction < items.length) {
            list.setSelectedIndex(i + direction);
        }
    }

    public void setContent(String title, String text) {
        this.title = title;
        this.text = text;
        this.list = null;
        layout();
    }

    /** Whether the right soft key may close the screen. */
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCursor() {
        return list == null ? 0 : list.getSelectedIndex();
    }

    public void setCursor(int index) {
        if (list != null) {
            list.setSelectedIndex(index);
        }
    }

    /** 5005: the result of an item operation started from this screen. */
    public void handlePacket(InputMessage msg) throws java.io.IOException {
        GameCanvas.getInstance().pushScreen(new Dialog(null, msg.readString()));
    }

    private void layout() {
        top = GameConfig.fontHeight + 5 + 4;
        int height = GameConfig.screenHeight - top - 19;
        if (list != null) {
            list.setBounds(6, top, GameConfig.screenWidth - 12, height, false, Graphics.TOP | Graphics.LEFT);
        }
        if (text != null) {
            lines = Colors.split(GameConfig.font, text, '\n', GameConfig.screenWidth - 16);
            firstLine = 0;
        }
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
        if (keyCode == -7) {
            if (closeable) {
                GameCanvas.getInstance().popTop();
            }
            return;
        }
        if (list != null) {
            list.handleKey(keyCode);
            skipHeader(keyCode == -1 || keyCode == 50 ? -1 : 1);
            return;
        }
        int rows = (GameConfig.screenHeight - top - 19) / GameConfig.fontHeight;
        if ((keyCode == -2 || keyCode == 56) && lines != null && firstLine + rows < lines.length) {
            firstLine++;
        } else if ((keyCode == -1 || keyCode == 50) && firstLine > 0) {
            firstLine--;
        } else if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            if (getItems() == null) {
                GameCanvas.getInstance().popTop();
            } else {
                openMenu();
            }
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x9BA6A1);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameCanvas.drawBackground(g);
        GameCanvas.drawTitleBar(g, title == null ? "" : title);
        if (list != null) {
            list.paint(g);
            list.drawScrollBar(g, GameConfig.screenWidth - 4);
        } else if (lines != null) {
            Colors.drawLines(g, lines, 8, top, firstLine, GameConfig.screenHeight - top - 19, GameConfig.font, 0x302B28, Graphics.TOP | Graphics.LEFT);
        }
        GameCanvas.drawBottomBar(g);
    }

    /** The menu of the mode, or null when the mode has none. */
    public MenuItem2[] getItems() {
        switch (mode) {
            case 2:
                return list == null || list.getSelectedItem() == null ? null : MenuCatalog.buildNearbyMenu();
            case 3:
            case 6:
            case 19:
            case 20:
                return MenuCatalog.buildAddMenu();
            case 17:
            case 21:
            case 22: // the guild lists: 7413 ranking, 7422 war schedule, 1041 war ranking
                return MenuCatalog.buildDetailMenu(mode, list != null && list.getSelectedItem() != null);
            case 5:
                return MenuCatalog.buildMailMenu(list == null ? null : list.getSelectedItem());
            case 8:
                return MenuCatalog.buildMemberMenu(selectedMember);
            case 9:
                return MenuCatalog.buildComposeMenu(GameState.mailInfo);
            case 31: // the chat line's sender; with no line, 发言 and 返回
                return MenuCatalog.buildPlayerMenu(list.getSelectedItem());
            case 10:
                return GameData.selectedMail == null ? null : MenuCatalog.buildReadMailMenu(GameData.selectedMail);
            case 23:
                return MenuCatalog.buildAnnouncementMenu();
            default:
                return null;
        }
    }

    private void openMenu() {
        if (getItems() == null) {
            return;
        }
        InputDialog menu = new InputDialog(this);
        menu.show(0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT, null, "");
        GameCanvas.getInstance().pushScreen(menu);
    }

    /** A list entry was chosen (left soft key or fire). */
    public void onItemAction(MenuItem2 item) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (mode) {
            case 1:
                if (item == null || item.headerFlag == -1) {
                    return;
                }
                // The chosen server: connect to it (NetEventHandler.enterServer logs in).
                selectedServer = item;
                canvas.popTop();
                GameState.setMode((byte) 1);
                GameState.loadingText = new String[1];
                GameState.loadingText[0] = "连接游戏服务器";
                if (canvas.peekScreen() != GameState.getInstance()) {
                    canvas.pushScreen(GameState.getInstance());
                }
                canvas.setWaiting(true);
                StartGame.getClient().connect(new ServerInfo(item.account, item.serverId));
                return;
            case 5:
                GameData.selectedMail = item;
                openMenu();
                return;
            case 8:
                selectedMember = item;
                openMenu();
                return;
            default:
                if (selectable) {
                    openMenu();
                }
        }
    }

    /** A menu entry was chosen in the popup. */
    public void setItem(MenuItem2 item) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.popTop();
        if (item == null) {
            return;
        }
        int id = (int) item.id;
        MenuItem2 mail = GameData.selectedMail;
        ServerRequest request;
        GameFormScreen form;
        switch (mode) {
            case 5:
                switch (id) {
                    case 0: // 阅读邮件
                        if (mail != null) {
                            (request = new ServerRequest(7202, 7202)).writeLong(mail.id);
                            request.send();
                        }
                        return;
                    case 1: // 回复邮件: to the sender
                        (form = GameFormScreen.openScreen((byte) 0)).openMailCompose(mail.name);
                        canvas.pushScreen(form);
                        return;
                    case 2: // 写新邮件: the recipient is typed in
                        (form = GameFormScreen.openScreen((byte) 0)).openMailCompose(null);
                        canvas.pushScreen(form);
                        return;
                    case 3: // 删除邮件
                        if (mail != null) {
                            (request = new ServerRequest(7204, 7204)).writeLong(mail.id);
                            request.send();
                        }
                        return;
                    case 4: // 删除已读
                        (request = new ServerRequest(7204, 7204)).writeLong(-2L);
                        request.send();
                        return;
                    case 5: // 删除全部
                        (request = new ServerRequest(7204, 7204)).writeLong(-1L);
                        request.send();
                        return;
                    default: // 返回
                        canvas.popTop();
                        return;
                }
            case 10:
                switch (id) {
                    case 0: // 回复邮件
                        (form = GameFormScreen.openScreen((byte) 0)).openMailCompose(mail.name);
                        canvas.pushScreen(form);
                        return;
                    case 1: // 提取附件
                        (request = new ServerRequest(7203, 7203)).writeLong(mail.id);
                        request.send();
                        return;
                    case 2: // 查看附件
                        (request = new ServerRequest(7206, 7206)).writeLong(mail.id);
                        request.send();
                        return;
                    case 3: // 删除邮件
                        (request = new ServerRequest(7204, 7204)).writeLong(mail.id);
                        request.send();
                        return;
                    case 4: // 退回邮件
                        (request = new ServerRequest(7207, 7207)).writeLong(mail.id);
                        request.send();
                        return;
                    default: // 返回
                        canvas.popTop();
                        return;
                }
            case 9:
                MailInfo info = GameState.mailInfo;
                switch (id) {
                    case 0: // 立即发送
                        (request = new ServerRequest(7205, 7205)).writeString(info.recipient);
                        request.writeString(info.subject);
                        request.writeString(info.body);
                        request.writeInt(info.attachment != null ? (int) info.attachment.id : -3);
                        request.writeInt(info.coins);
                        request.writeInt(info.price);
                        request.send();
                        return;
                    case 3: // 添加金币
                    case 6: // 设置价格
                        editing = id;
                        NumericInput number = new NumericInput(this);
                        number.setup(item.label, id == 3 ? "请输入金币数量：" : "请输入收件价格：", null, null, false);
                        number.setValue(id == 3 ? info.coins : info.price);
                        canvas.pushScreen(number);
                        return;
                    case 1: // 添加附件
                        canvas.openAttachDialog((byte) 6);
                        return;
                    case 2: // 添加魔宠
                        canvas.openAttachDialog((byte) 19);
                        return;
                    case 4: // 移除附件
                        info.attachment = null;
                        info.attachCount = 0;
                        setContent("写邮件", info.buildReceiveText());
                        return;
                    case 5: // 修改内容
                    case 7: // 取消发送
                        canvas.popTop();
                        return;
                    default:
                        return;
                }
            case 8:
                MenuItem2 member = selectedMember;
                switch (id) {
                    case 0: // 查看
                    case 1: // 密语
                    case 2: // 写邮件
                    case 3: // 加为好友
                    case 4: // 邀请组队
                        playerAction(new int[] {0, 4, 5, 6, 1}[id], member.id, member.name);
                        return;
                    case 5: // 设置权限
                        (request = new ServerRequest(7408)).writeLong(member.id);
                        request.send();
                        return;
                    case 6: // 取消权限
                        (request = new ServerRequest(7409)).writeLong(member.id);
                        request.send();
                        return;
                    case 7: // 强制离会
                        (request = new ServerRequest(7407)).writeLong(member.id);
                        request.send();
                        return;
                    case 8: // 退出公会
                        new ServerRequest(7417, 7417).send();
                        return;
                    case 9: // 解散公会
                        new ServerRequest(7403, 7403).send();
                        return;
                    case 10: // 返回
                        canvas.popTop();
                        return;
                    default:
                        return;
                }
            case 2: // a player around
                MenuItem2 player = list.getSelectedItem();
                playerAction(id, player.id, player.label);
                return;
            case 31: // a chat line (MenuCatalog.buildPlayerMenu)
                MenuItem2 line = list.getSelectedItem();
                switch (id) {
                    case 5: // 发言
                        canvas.pushScreen(GameFormScreen.openScreen((byte) 4));
                        return;
                    case 2: // 查看消息: the whole line
                        canvas.pushScreen(new Dialog(null, line.label));
                        return;
                    case 3: // 查看附件: the attached item's description (7525, answered by 7206)
                        (request = new ServerRequest(7525, 7206)).writeLong(line.id);
                        request.send();
                        return;
                    case 4: // 返回
                        return;
                    default: // 密语 0, 加为好友 1, 写邮件 6, 玩家信息 7 (查看): the sender, or the
                        // recipient of the player's own private line
                        boolean mine = line.userId == GameData.getPlayerId();
                        playerAction(new int[] {4, 6, 0, 0, 0, 0, 5, 0}[id], mine ? line.refId : line.userId, mine ? line.subText : line.name);
                        return;
                }
            case 3:
            case 6:
            case 19:
            case 20:
                MenuItem2 chosen = list.getSelectedItem();
                if (id == 1 || chosen == null) { // 返回
                    canvas.popTop();
                } else if (mode == 3 || mode == 20) { // 添加 to the chat line (the chat form's item or pet)
                    GameFormScreen.itemId = chosen.id;
                    GameFormScreen.itemType = (byte) chosen.category;
                    GameFormScreen.itemCode = String.valueOf(chosen.code);
                    GameFormScreen.attachInfo.setText(chosen.label + "\n");
                    canvas.popTop();
                } else if (GameState.mailInfo != null) { // 添加 to the mail being written: the item, or the pet
                    GameState.mailInfo.attachment = chosen;
                    GameState.mailInfo.attachCount = (int) chosen.amount > 0 ? (int) chosen.amount : 1;
                    canvas.popTop();
                    if (canvas.peekScreen() instanceof MailSendRequest) {
                        ((MailSendRequest) canvas.peekScreen()).setContent("写邮件", GameState.mailInfo.buildReceiveText());
                    }
                }
                return;
            case 17:
            case 21:
            case 22:
                if (id == 1) { // 查看详情: the chosen guild's (6021, answered by 7410)
                    (request = new ServerRequest(6021, 7410)).writeLong(list.getSelectedItem().id);
                    request.send();
                } else if (id == 2) { // 本公会详情: as 公会信息 (40159)
                    MenuItem2 own = new MenuItem2();
                    own.code = 40159;
                    GameCanvas.handleAction(own, null);
                } else { // 返回
                    canvas.popTop();
                }
                return;
            case 23:
                if (id == 1) { // 写公告
                    canvas.pushScreen(GameFormScreen.openScreen((byte) 18));
                } else { // 返回游戏
                    canvas.popTop();
                }
                return;
            default:
                return;
        }
    }

    /**
     * An entry of a player's menu, by the ids of the players-around menu (MenuCatalog.buildNearbyMenu);
     * the guild member, chat line and relation menus hand theirs on as these ids. 密语 4, 写邮件 5 and
     * 加为好友 6 (filled with the name) open their forms; the others send their request with the
     * player's id (l), answered as FallbackPacketHandler's header says: 查看 0 7520, 查看天赋 12
     * 7521, 邀请组队 1 7502, 申请入队 8 7505, 切磋 2 7522, 偷袭 3 7523, 邀请入会 7 7513, 申请入会 9 7524.
     */
    static void playerAction(int action, long id, String name) {
        GameCanvas canvas = GameCanvas.getInstance();
        GameFormScreen form;
        switch (action) {
            case 4:
                (form = GameFormScreen.openScreen((byte) 9)).openPrivateChat(id, name);
                canvas.pushScreen(form);
                return;
            case 5:
                (form = GameFormScreen.openScreen((byte) 0)).openMailCompose(name);
                canvas.pushScreen(form);
                return;
            case 6:
                ((TextField) (form = GameFormScreen.openScreen((byte) 10)).get(0)).setString(name);
                canvas.pushScreen(form);
                return;
            default:
                ServerRequest request;
                (request = new ServerRequest(new int[] {7520, 7502, 7522, 7523, 0, 0, 0, 7513, 7505, 7524, 0, 0, 7521}[action])).writeLong(id);
                request.send();
        }
    }

    /** The compose menu's number (添加金币, 设置价格) was typed: the mail shows it. */
    public void onDialogResult(Screen screen, byte kind, byte result) {
        GameCanvas.getInstance().removeScreen(screen);
        MailInfo info = GameState.mailInfo;
        if (result == 1 && info != null) {
            if (editing == 3) {
                info.coins = (int) ((NumericInput) screen).getValue();
            } else {
                info.price = (int) ((NumericInput) screen).getValue();
            }
            setContent("写邮件", info.buildReceiveText());
        }
    }

    public void drawItemNormal(Graphics g, MenuItem2 item, int x, int y) {
        if (item.headerFlag == -1) {
            Colors.drawText(g, item.label, x + 2, y, 0x6E716F, Graphics.TOP | Graphics.LEFT, true);
            return;
        }
        Colors.drawText(g, item.label, x + 2, y, 0x302B28, Graphics.TOP | Graphics.LEFT, true);
    }

    public void drawItemSelected(Graphics g, MenuItem2 item, int x, int y, int width) {
        GameCanvas.drawHighlight(g, x, y - 1, width, GameConfig.fontHeight + 2);
        Colors.drawText(g, item.label, x + 2, y, 0xC24211, Graphics.TOP | Graphics.LEFT, true);
    }

    public boolean isFullScreen() {
        return true;
    }

    public void onSizeChanged(int width, int height) {
        layout();
    }

    public void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel("确定");
        GameCanvas.getInstance().setRightLabel(closeable ? "返回" : "");
    }
}
