/*
 * Turns network, login and account callbacks from the game client into screen changes, dialogs,
 * outgoing requests and record-store writes. Login, registration, password-change and recovery
 * results map server result codes to messages, and their success paths store credentials and move
 * on to server selection or the world screen. onCommandResponse walks name/value pairs and sets
 * static flags in GameConfig and GameFormScreen that later steps of the same call, and other
 * handlers, read back; for example, the list stored from a "dfw" pair is parsed by the
 * "login_switch" and "DFW_SYNC" branches and by onIdentify. The errorShown flag allows only one
 * error dialog at a time, and a successful login clears it. Data is persisted in the record stores
 * "userName", "server", "tpuids", "dswtpuids" and "clientOnlyId".
 */
package unnamed;

import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import start.StartGame;

/**
 * Every instance method here is final, so a subclass can add members but cannot change how these
 * callbacks react.
 */
public abstract class NetEventHandler implements DialogListener, ClientCallback {
    /**
     * Set after showNotice, showServerClosed or onNetworkError pushes its dialog, and checked by
     * all three, so only the first error reaches the screen. It is cleared only by a successful
     * login (result code 12).
     */
    public static boolean errorShown;
    /**
     * Static and shared by all instances; every constructor overwrites it with the GameCanvas
     * singleton, so it stays null until one handler has been built.
     */
    protected static GameCanvas display;
    /**
     * Holds the account-details dialog built by onRegisterResult. This handler is registered as
     * that dialog's callback, which leads to onDialogResult.
     */
    private Dialog pendingDialog;
    /**
     * Counts channel-2 network state reports with code 5. It is a byte, so it wraps to negative
     * after 127.
     */
    private static byte retryCount;
    /**
     * Counts login results that arrive as retries with code 19. It is a byte and wraps the same
     * way.
     */
    private static byte tickCount;

    public NetEventHandler() {
        display = GameCanvas.getInstance();
    }

    // 保存用户名密码
    private static void saveCredentials() {
        byte[] userBytes = GameFormScreen.savedAccount.getBytes();
        byte[] passBytes = GameFormScreen.savedPassword.getBytes();
        // Record layout: a 2-byte big-endian user length, the user bytes, a 2-byte big-endian
        // password length, then the password bytes. For example, user "abc" and password "123456"
        // give 13 bytes: 0,3,a,b,c,0,6 and then the six password bytes. Lengths above 65535 would
        // lose their high bits.
        byte[] record = new byte[userBytes.length + passBytes.length + 4];
        record[0] = (byte) (userBytes.length >>> 8);
        record[1] = (byte) userBytes.length;
        System.arraycopy(userBytes, 0, record, 2, userBytes.length);
        record[2 + userBytes.length] = (byte) (passBytes.length >>> 8);
        record[3 + userBytes.length] = (byte) passBytes.length;
        System.arraycopy(passBytes, 0, record, 4 + userBytes.length, passBytes.length);
        // The whole pair is written as one record under the store name "userName", using the
        // platform default encoding from getBytes.
        RecordStoreUtil.save("userName", record);
    }

    /**
     * There are three outcomes. A retry with code 19 is only counted. Code 12 is success. Anything
     * else, including a retry with any other code, is a failure and shows a message.
     */
    public final void onLoginResult(boolean isRetry, int resultCode) {
        if (isRetry && resultCode == 19) {
            ++tickCount;
        } else if (resultCode == 12) {
            errorShown = false;
            // On success the whole screen stack is cleared from index 0 and the world screen is
            // pushed in mode 1 before the follow-up request goes out.
            display.popScreensFrom(0, true);
            GameState.setMode((byte) 1);
            display.pushScreen(GameState.getInstance());
            // Request 3019 carries the VIP flag, stateA and the current scene in that order; the
            // write order is the wire order.
            ServerRequest req = new ServerRequest(3019);
            req.writeBoolean(GameData.isVip);
            req.writeByte(GameConfig.stateA);
            req.writeByte(SceneManager.currentScene);
            req.send();
            // Credentials are persisted only here, after the server accepts them, so a failed
            // attempt never overwrites the stored login.
            saveCredentials();

            // loadingText may be null here. Otherwise a dot is appended as a progress step, e.g.
            // "登录账号." becomes "登录账号..".
            if (GameState.loadingText != null) {
                GameState.loadingText[0] = new StringBuffer().append(GameState.loadingText[0]).append(".").toString();
            }
        } else {
            // Failure drops the top screen and closes the client connection before any message is
            // built.
            display.popTop();
            StartGame.getClient().disconnect();
            // Unknown codes keep the generic text with the code appended, e.g. 7 gives "登录失败7";
            // the switch replaces it only for the listed codes.
            String msg = new StringBuffer().append("登录失败").append(resultCode).toString();
            switch (resultCode) {
                case 0:
                    msg = "字符编码错误";
                    break;
                case 1:
                    msg = "数据访问超时";
                    break;
                case 2:
                    msg = "服务端异常";
                    break;
                case 3:
                    msg = "消息处理超时";
                    break;
                case 5009:
                    msg = "您输入的账号不存在，请重新输入!";
                    break;
                case 5010:
                    msg = "您输入的密码错误，请重新输入!";
                    break;
                case 5011:
                    msg = "该账号被封停";
                    break;
                case 5012:
                    msg = "账号正在游戏中！";
            }

            // When a form screen is now on top, the message is shown as a ticker on a mode-7 form,
            // and the return skips the plain dialog.
            if (display.peekScreen() instanceof GameFormScreen) {
                GameFormScreen formScreen = GameFormScreen.openScreen((byte) 7);
                formScreen.setTicker(new Ticker(msg));
                display.pushScreen(formScreen);
                return;
            }

            Dialog dialog2 = new Dialog(null, msg);
            display.pushScreen(dialog2);
        }
    }

    public final void showNotice(String message) {
        // Shown only if no error dialog is already up and GameConfig.font is set. Both soft keys
        // share a single item with code -89.
        if (!errorShown && GameConfig.font != null) {
            Dialog dialog = new Dialog(null, message);
            dialog.displayMode = 5;
            MenuItem2 menuItem = new MenuItem2();
            menuItem.code = -89;
            dialog.setSoftKeys(menuItem, menuItem);
            display.pushScreen(dialog);
            errorShown = true;
        }
    }

    /**
     * Follows the same steps as showNotice with fixed text, and also drops the cached server list.
     * The auto-login branch of onCommandResponse therefore sees a null list and fetches a fresh
     * one.
     */
    public final void showServerClosed() {
        if (!errorShown && GameConfig.font != null) {
            Dialog dialog = new Dialog(null, "服务器已关闭，请重新登录！");
            dialog.displayMode = 5;
            MenuItem2 menuItem = new MenuItem2();
            menuItem.code = -89;
            dialog.setSoftKeys(menuItem, menuItem);
            display.pushScreen(dialog);
            errorShown = true;
            StartScreen.getInstance().serverList = null;
        }
    }

    public final void showSystemText(String text) {
        // The same text, prefixed with the /C02 markup, goes to the chat log as a system message
        // on channel 6 and to the display's message line.
        ChatManager.getInstance().addMessage(6, 0L, "系统", -1L, null, -1L, new StringBuffer().append("/C02").append(text).toString(), (byte) -1);
        display.addMessage(new StringBuffer().append("/C02").append(text).toString(), 2, (byte) 2);
    }

    public final MIDlet getMidlet() {
        return StartGame.getInstance();
    }

    /**
     * Builds one menu item per response item, each with code -388 and holding its ItemInfo. It
     * then reads fields: "szx" sets the first player's value, and "result" becomes the dialog
     * body.
     */
    public final void onResponse(ServerResponse response) {
        MenuItem2[] menuItems = null;
        // When the response has no items, menuItems stays null and the Dialog is built without a
        // list.
        if (response.items != null && response.items.length > 0) {
            menuItems = new MenuItem2[response.items.length];
            for (int i = 0; i < menuItems.length; ++i) {
                MenuItem2 menuItem = new MenuItem2();
                ItemInfo itemInfo = response.items[i];
                menuItem.label = itemInfo.label;
                menuItem.code = -388;
                menuItem.itemInfo = itemInfo;
                menuItem.visible = itemInfo.visible;
                menuItems[i] = menuItem;
            }
        }

        String content = null;
        if (response.fields != null) {
            for (int i = 0; i < response.fields.length; ++i) {
                StringPair pair = response.fields[i];
                if (pair != null) {
                    if (pair.name.equals("szx")) {
                        try {
                            // A non-numeric "szx" value is ignored and leaves the player value
                            // unchanged. If several "result" fields arrive, the last one wins.
                            int value = Integer.parseInt(pair.value);
                            GameData.players[0].value = value;
                        } catch (Exception ignored) {
                        }
                    } else if ("result".equals(pair.name)) {
                        content = pair.value;
                    }
                }
            }
        }

        Dialog dialog = new Dialog(response.title, content, menuItems, false, false);
        dialog.displayMode = 5;
        display.pushScreen(dialog);
    }

    /**
     * showDialog starts true, and every branch that handles the response itself clears it; the
     * body dialog at the end is shown only if nothing cleared it. Unlike items, pairs is not
     * null-checked, so the response must carry a pairs array.
     */
    public final void onCommandResponse(CommandResponse response) {
        MenuItem2[] menuItems = null;
        if (response.items != null && response.items.length > 0) {
            menuItems = new MenuItem2[response.items.length];
            for (int i = 0; i < response.items.length; ++i) {
                MenuItem2 menuItem = new MenuItem2();
                ItemInfo itemInfo = response.items[i];
                menuItem.label = itemInfo.label;
                menuItem.code = -388;
                menuItem.itemInfo = itemInfo;
                menuItem.visible = itemInfo.visible;
                menuItems[i] = menuItem;
            }
        }

        boolean showDialog = true;
        for (int i = 0; i < response.pairs.length; ++i) {
            StringPair pair = response.pairs[i];
            if (pair != null) {
                if (pair.name.equals("szx")) {
                    try {
                        int value = Integer.parseInt(pair.value);
                        GameData.players[0].value = value;
                    } catch (NumberFormatException ignored) {
                    }
                } else if (pair.name.equals("REGISTER")) {
                    showDialog = false;
                    MailSendRequest request = new MailSendRequest();
                    request.setMode((byte) 15);
                    request.setContent(response.title, response.body);
                    request.setCloseable(false);
                    display.pushScreen(request);
                    display.setWaiting(false);
                } else if (pair.name.equals("wm")) {
                    // isFighting is set here and read by the "login_switch" branch later in this
                    // same call, so the "wm" pair must come in this response or an earlier one.
                    GameConfig.isFighting = pair.value.equals("1");
                } else if (pair.name.equals("dfw")) {
                    // The value is split on ';' into GameConfig.guildTitles, and a first element
                    // of "1" sets isDead. Elements 1 and 2 are later parsed as "x:a,b,c,d,e" by
                    // login_switch, DFW_SYNC and onIdentify.
                    showDialog = false;
                    GameConfig.guildTitles = Colors.split(GameConfig.font, pair.value, ';', 1000);
                    GameConfig.isDead = GameConfig.guildTitles[0].equals("1");
                } else if (pair.name.startsWith("SCRIP:")) {
                    if (menuItems != null) {
                        String[] parts = Colors.split(GameConfig.font, pair.name.substring(6), ',', 100000);
                        if (parts != null && parts.length == 5) {
                            ItemInfo itemInfo = menuItems[0].itemInfo;
                            itemInfo.service = Byte.parseByte(parts[0]);
                            itemInfo.method = Byte.parseByte(parts[1]);
                            itemInfo.param = Integer.parseInt(parts[2]);
                            itemInfo.extra = Integer.parseInt(parts[3]);
                            itemInfo.data = Integer.parseInt(parts[4]);
                            menuItems[0].params = new String[2];
                            menuItems[0].params[0] = pair.name;
                            menuItems[0].params[1] = pair.value;
                        }
                    }
                } else if (pair.name.startsWith("LOGIN")) {
                    GameFormScreen.loginPending = false;
                    if (display.peekScreen() instanceof GameFormScreen) {
                        display.popTop();
                    }

                    String[] parts = Colors.split(GameConfig.font, pair.value, ',', 10000);
                    if (parts[0].equals("1")) {
                        // With auto-login, if no server list is cached, one is requested and
                        // pickServerOnList makes onServerListReceived open the picker. If a list
                        // is cached, the entry matching the last server's name and id is connected
                        // to directly. Only when neither happens does the server selection open.
                        if (GameConfig.isAutoLogin) {
                            StartScreen screen = StartScreen.getInstance();
                            boolean needServerSelect = true;
                            if (screen.serverList == null) {
                                GameFormScreen.pickServerOnList = true;
                                needServerSelect = false;
                                StartGame.getClient().requestServerList();
                            } else {
                                MenuItem2[] items = screen.serverList.getItems();
                                // A lastServerId of 0 or less counts as no remembered server, so
                                // the search is skipped and server selection opens.
                                if (items != null && GameConfig.lastServerName != null && GameConfig.lastServerId > 0) {
                                    for (int k = 0; k < items.length; k++) {
                                        if (items[k].account != null && items[k].account.equals(GameConfig.lastServerName) && items[k].serverId == GameConfig.lastServerId) {
                                            GameState.loadingText = new String[1];
                                            GameState.loadingText[0] = "连接游戏服务器";
                                            GameCanvas.getInstance().setWaiting(true);
                                            StartGame.getClient().connect(new ServerInfo(GameConfig.lastServerName, GameConfig.lastServerId));
                                            needServerSelect = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (needServerSelect) {
                                StartScreen.openServerSelect();
                            }
                        } else {
                            // Manual login keeps the account (parts[1]) and password (parts[2]) in
                            // memory for enterServer to send after a server is chosen.
                            GameFormScreen.savedAccount = parts[1];
                            GameFormScreen.savedPassword = parts[2];
                            StartScreen.openServerSelect();
                        }
                        showDialog = false;
                    }
                } else if (pair.name.startsWith("REGEDIT")) {
                    // Registration reply. On success parts[1..3] are the account, password and
                    // client id; the body is rewritten to show them, and showDialog is set back to
                    // true so that message appears over server selection. On failure a non-empty
                    // parts[1] is still stored as the client id.
                    GameCanvas.getInstance().setWaiting(false);
                    GameFormScreen.registerPending = false;
                    if (display.peekScreen() instanceof GameFormScreen) {
                        display.popTop();
                    }

                    String[] parts = Colors.split(GameConfig.font, pair.value, ',', 10000);
                    if (parts[0].equals("1")) {
                        GameFormScreen.savedAccount = parts[1];
                        GameFormScreen.savedPassword = parts[2];
                        response.body = new StringBuffer().append("您的账号是").append(GameFormScreen.savedAccount).append(
                                "，您的初始密码是").append(GameFormScreen.savedPassword).append(
                                "，已为你绑定，下次可自动登录。您可以去NPC密码修改处修改密码，并填写密码保护问题。").toString();
                        saveClientOnlyId(parts[3]);
                        StartScreen.openServerSelect();
                        showDialog = true;
                    } else if (parts[1] != null && !parts[1].equals("")) {
                        saveClientOnlyId(parts[1]);
                    }
                } else if (pair.name.startsWith("CHANGEPWD")) {
                    // Clears passwordChangePending. On success ("1") the new account and password
                    // from parts[1] and parts[2] are saved, and any form on top is closed in both
                    // cases.
                    GameFormScreen.passwordChangePending = false;
                    String[] parts = Colors.split(GameConfig.font, pair.value, ',', 10000);
                    if (parts[0].equals("1")) {
                        GameFormScreen.savedAccount = parts[1];
                        GameFormScreen.savedPassword = parts[2];
                        saveCredentials();
                    }

                    if (display.peekScreen() instanceof GameFormScreen) {
                        display.popTop();
                    }
                }

                // These title checks run for every pair after the name branches above, so one pair
                // can be handled twice. Under DFW_SYNC, a name starting with "result" sets
                // isTrading and one starting with "tpuid" stores its value in currentMap.
                if (response.title.equals("DFW_SYNC")) {
                    if (pair.name.startsWith("result")) {
                        GameConfig.isTrading = pair.value.equals("1");
                    } else if (pair.name.startsWith("tpuid")) {
                        GameConfig.currentMap = pair.value;
                    }
                } else if (response.title.equals("login_verify")) {
                    // result=1 appends the tpuid held in currentMap (set by an earlier DFW_SYNC
                    // pair) to the "dswtpuids" store, so the next DFW_SYNC finds it and skips
                    // verification.
                    showDialog = false;
                    if (pair.name.equals("result") && pair.value.equals("1")) {
                        String tpuid = GameConfig.currentMap;
                        RecordStore store = RecordStoreUtil.open("dswtpuids");
                        RecordStoreUtil.write(store, tpuid.getBytes());
                        RecordStoreUtil.close(store);
                        GameConfig.isGuildLeader = true;
                    }
                } else if (response.title.equals("userid_record")) {
                    // Each pair is added to GameConfig.settings unless a setting with the same
                    // name already exists; on duplicates the stored value is kept, not updated.
                    showDialog = false;
                    if (GameConfig.settings.size() > 0) {
                        StringPair existing = null;
                        boolean found = false;
                        for (int j = 0; j < GameConfig.settings.size(); ++j) {
                            existing = (StringPair) GameConfig.settings.get(j);
                            if (existing.name.equals(pair.name)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            GameConfig.settings.add(pair);
                        }
                    } else {
                        GameConfig.settings.add(pair);
                    }
                }
            }
        }

        // After all pairs are processed, a mode-13 form on top is closed and the verifying flag is
        // cleared.
        if (display.peekScreen() instanceof GameFormScreen) {
            GameFormScreen screen = (GameFormScreen) display.peekScreen();
            if (screen.getMode() == 13) {
                GameFormScreen.verifying = false;
                display.popTop();
            }
        }

        // login_switch never shows the body. While fighting it logs out. Otherwise, when isDead is
        // set, guildTitles[1] is decoded into a request: "x:1,2,30,4,5" is split on ':' and then
        // on ',', giving the five arguments 1, 2, 30, 4 and 5.
        if (response.title.equals("login_switch")) {
            showDialog = false;
            if (GameConfig.isFighting) {
                StartGame.getClient().logout();
                return;
            }

            if (GameConfig.isDead && !GameConfig.isFighting) {
                String[] parts = Colors.split(GameConfig.font, GameConfig.guildTitles[1], ':', 1000);
                parts = Colors.split(GameConfig.font, parts[1], ',', 1000);
                byte logoOnly = (byte) Integer.parseInt(parts[0]);
                byte honorName = (byte) Integer.parseInt(parts[1]);
                int honorId = Integer.parseInt(parts[2]);
                int wealthId = Integer.parseInt(parts[3]);
                int sceneId = Integer.parseInt(parts[4]);
                StartGame.getClient().sendRequest(logoOnly, honorName, honorId, wealthId, sceneId, new StringPair[0]);
            }
        } else if (response.title.equals("DFW_SYNC")) {
            showDialog = false;
            if (GameConfig.isTrading) {
                String[] guildInfo = loadDswTpuids();
                if (guildInfo != null && GameConfig.currentMap.equals(guildInfo[0])) {
                    GameConfig.isGuildLeader = true;
                } else {
                    StringPair[] params = new StringPair[1];
                    params[0] = new StringPair();
                    params[0].name = "verify";
                    params[0].value = "1";
                    String[] parts = Colors.split(GameConfig.font, GameConfig.guildTitles[2], ':', 1000);
                    parts = Colors.split(GameConfig.font, parts[1], ',', 1000);
                    byte logoOnly = (byte) Integer.parseInt(parts[0]);
                    byte honorName = (byte) Integer.parseInt(parts[1]);
                    int honorId = Integer.parseInt(parts[2]);
                    int wealthId = Integer.parseInt(parts[3]);
                    int sceneId = Integer.parseInt(parts[4]);
                    StartGame.getClient().sendRequest(logoOnly, honorName, honorId, wealthId, sceneId, params);
                }
            }
        }

        // The dialog form depends on the items: none gives a plain dialog, exactly two become the
        // soft keys, and any other count becomes a list.
        if (showDialog) {
            Dialog dialog = null;
            if (menuItems == null) {
                dialog = new Dialog(response.title, response.body);
            } else if (menuItems.length == 2) {
                dialog = new Dialog(response.title, response.body);
                dialog.setSoftKeys(menuItems[0], menuItems[1]);
            } else {
                dialog = new Dialog(response.title, response.body, menuItems, false, false);
            }
            dialog.displayMode = 5;
            display.pushScreen(dialog);
        }
    }

    /**
     * Stops the waiting indicator and stores the definition for GameFormScreen. Fields named
     * CARDTYPE: or MONEYTYPE: have their names split on ':' and values on ';' into option lists.
     * If either is present the form opens in mode 0x17, otherwise in mode -1. Field entries are
     * not null-checked.
     */
    public final void onForm(MenuDefinition definition) {
        GameCanvas.getInstance().setWaiting(false);
        GameFormScreen.activeMenu = definition;
        boolean found = false;

        if (definition.fields != null && definition.fields.length > 0) {
            for (int i = 0; i < definition.fields.length; ++i) {
                StringPair pair = definition.fields[i];
                if (pair.name.startsWith("CARDTYPE:")) {
                    GameFormScreen.firstFieldInfo = Colors.split(GameConfig.font, pair.name, ':', 1000);
                    GameFormScreen.firstFieldOptions = Colors.split(GameConfig.font, pair.value, ';', 1000);
                    found = true;
                } else if (pair.name.startsWith("MONEYTYPE:")) {
                    GameFormScreen.secondFieldInfo = Colors.split(GameConfig.font, pair.name, ':', 1000);
                    GameFormScreen.secondFieldSource = Colors.split(GameConfig.font, pair.value, ';', 1000);
                    found = true;
                }
            }
        }

        if (found) {
            display.pushScreen(GameFormScreen.openScreen((byte) 0x17));
        } else {
            display.pushScreen(GameFormScreen.openScreen((byte) -1));
        }
    }

    /**
     * Sets the status text before requesting the list; the reply arrives through
     * onServerListReceived.
     */
    public final void showServerFetching() {
        StartScreen.statusText = "正在获取服务器列表";
        StartGame.getClient().requestServerList();
    }

    /**
     * Builds the server picker. Sections are added in this order: the last-used server,
     * recommended servers and the full list. Each section is preceded by a header item with
     * headerFlag -1 and is left out when empty.
     */
    public final void onServerListReceived(ServerInfo[] infos) {
        ItemList list = new ItemList("");
        MenuItem2[] items = new MenuItem2[infos.length];
        boolean current = false;
        ObjectList recommendedData = new ObjectList();
        MenuItem2 currentItem = new MenuItem2();

        for (int i = 0; i < items.length; ++i) {
            items[i] = new MenuItem2();
            items[i].label = infos[i].getLabel();
            items[i].account = infos[i].getName();
            items[i].serverId = infos[i].getId();

            // 标签中逗号后含 tj 表示推荐服务器
            String label = items[i].label;
            boolean recommended = false;
            // A label whose text after the first comma contains "tj" is recommended. Its label is
            // cut at the comma, so "S1,tj" becomes "S1". A comma at index 0 does not count.
            if (label.indexOf(",") > 0) {
                String suffix = label.substring(label.indexOf(",") + 1, label.length());
                if (suffix.indexOf("tj") >= 0) {
                    recommended = true;
                }
            }
            if (recommended) {
                label = items[i].label;
                if (label.indexOf(",") > 0) {
                    label = label.substring(0, label.indexOf(","));
                }
                items[i].label = label;
                // The recommended list holds the same item object, so the load tag appended below
                // shows in both sections.
                recommendedData.add(items[i]);
            }

            label = items[i].label;
            int online = infos[i].getOnline();
            StringBuffer sb = new StringBuffer();
            sb.append(label);
            // The tag follows the online count: more than 1000, more than 500, more than 300,
            // otherwise the last tag. For example, 600 gives "[/C21热闹/C88]", and exactly 1000
            // falls into the second tier.
            if (online > 1000) {
                sb.append("[/C22繁忙/C88]");
            } else if (online > 500) {
                sb.append("[/C21热闹/C88]");
            } else if (online > 300) {
                sb.append("[/C20良好/C88]");
            } else {
                sb.append("[/C19推荐/C88]");
            }
            items[i].label = sb.toString();

            // The item matching both the remembered name and id is copied into the last-used
            // section. If several match, the last one wins.
            if (GameConfig.lastServerName != null && GameConfig.lastServerName.equals(items[i].account)
                    && GameConfig.lastServerId == items[i].serverId) {
                current = true;
                currentItem = items[i];
            }
        }

        // Each section costs its entries plus one header. For example, a remembered server, 2
        // recommended and 5 servers give 2 + 3 + 6 = 11 slots: headers at 0, 2 and 5, recommended
        // at 3–4 and servers at 6–10.
        int total = (current ? 2 : 0) + (recommendedData.size() > 0 ? recommendedData.size() + 1 : 0)
                + (items.length > 0 ? items.length + 1 : 0);
        MenuItem2[] finalItems = new MenuItem2[total];
        int idx = 0;

        if (current) {
            finalItems[0] = new MenuItem2();
            finalItems[0].headerFlag = -1;
            finalItems[0].label = "上次登陆服务器";
            idx++;
            finalItems[1] = currentItem;
            idx++;
        }

        if (recommendedData.size() > 0) {
            finalItems[idx] = new MenuItem2();
            finalItems[idx].headerFlag = -1;
            finalItems[idx].label = "推荐服务器";
            for (int i = 0; i < recommendedData.size(); ++i) {
                idx++;
                finalItems[idx] = (MenuItem2) recommendedData.get(i);
            }
            idx++;
        }

        if (items.length > 0) {
            finalItems[idx] = new MenuItem2();
            finalItems[idx].headerFlag = -1;
            finalItems[idx].label = "服务器列表";
            for (int i = 0; i < items.length; ++i) {
                idx++;
                finalItems[idx] = items[i];
            }
        }

        // The list is cached on StartScreen, where the auto-login path and onRegisterResult read
        // it back, and the start screen moves to state 2.
        list.setItems(finalItems);
        StartScreen.getInstance().serverList = list;
        StartScreen.getInstance().setState((byte) 2);

        // pickServerOnList is set by the auto-login path when no list was cached; it is cleared
        // here so the picker opens once.
        if (GameFormScreen.pickServerOnList) {
            GameFormScreen.pickServerOnList = false;
            MailSendRequest request = new MailSendRequest();
            request.setMode((byte) 1);
            request.setContent("请选择服务器", list);
            request.setCloseable(true);
            display.pushScreen(request);
        }
    }

    /**
     * Action 1 adds or refreshes remote players (kind 0) unless the local player is VIP or the id
     * is the player's own; locked players are not refreshed. Action 2 removes the object of any
     * kind.
     */
    public final void onItemsUpdated(ItemUpdate[] updates) {
        ServerRequest request = null;
        for (int i = 0; i < updates.length; ++i) {
            byte kind = updates[i].kind;
            long id = updates[i].id;
            byte action = updates[i].action;
            Drawable obj = GameState.getInstance().find(kind, id);
            switch (action) {
                case 1:
                    if (kind == 0) {
                        if (!GameData.isVip) {
                            GameData.getInstance();
                            if (id != GameData.getPlayerId()) {
                                if (obj == null) {
                                    RemotePlayer player = new RemotePlayer();
                                    player.id = id;
                                    player.init(updates[i].name, updates[i].value);
                                    player.stamp = updates[i].stamp;
                                    GameState.getInstance().addObject(player);

                                    // New players share one request 3019-style batch of type 1026:
                                    // each adds true, 0 and the id, and a closing false ends it.
                                    // For two new players the stream is
                                    // true,0,id1,true,0,id2,false. The request is sent only if at
                                    // least one player was added.
                                    if (request == null) {
                                        request = new ServerRequest(1026);
                                    }
                                    request.writeBoolean(true);
                                    request.writeByte((byte) 0);
                                    request.writeLong(id);
                                } else {
                                    RemotePlayer player = (RemotePlayer) obj;
                                    if (!player.locked) {
                                        player.update(updates[i].name, updates[i].value);
                                        player.stamp = updates[i].stamp;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (obj != null) {
                        GameState.getInstance().removeObject(obj);
                    }
            }
        }

        if (request != null) {
            request.writeBoolean(false);
            request.send();
        }
    }

    public final void onIdentify(byte code) {
        StringPair[] params = new StringPair[1];
        params[0] = new StringPair();
        params[0].name = "IMEI";
        // The IMEI is sent, or "NULL" when it is null or empty, with the fixed arguments 0, 3, 10,
        // 1, 1.
        if (DeviceInfo.imei != null && !DeviceInfo.imei.equals("")) {
            params[0].value = DeviceInfo.imei;
        } else {
            params[0].value = "NULL";
        }

        StartGame.getClient().sendRequest((byte) 0, (byte) 3, 10, 1, 1, params);
        // For code 0, an isDead state sends the request decoded from guildTitles[1], in the same
        // way as login_switch; otherwise the player is marked as guild leader at once.
        if (code == 0) {
            if (GameConfig.isDead) {
                String[] parts = Colors.split(GameConfig.font, GameConfig.guildTitles[1], ':', 1000);
                parts = Colors.split(GameConfig.font, parts[1], ',', 1000);
                byte logoOnly = (byte) Integer.parseInt(parts[0]);
                byte honorName = (byte) Integer.parseInt(parts[1]);
                int honorId = Integer.parseInt(parts[2]);
                int wealthId = Integer.parseInt(parts[3]);
                int sceneId = Integer.parseInt(parts[4]);
                StartGame.getClient().sendRequest(logoOnly, honorName, honorId, wealthId, sceneId, new StringPair[0]);
            } else {
                GameConfig.isGuildLeader = true;
            }
        }
    }

    /**
     * Codes 6 and 14 mean success, and both store the account and password. When ok, loadingText
     * must already exist; the handler then connects to item 1 of the cached server list.
     */
    public final void onRegisterResult(boolean ok, int code, String account, String password) {
        if (code == 6 || code == 14) {
            GameFormScreen.savedAccount = account;
            GameFormScreen.savedPassword = password;
            if (ok) {
                GameState.loadingText[0] = "正在连接服务器";
                GameConfig.isLoading = true;
                // Index 1 is the first entry after the first header built by onServerListReceived:
                // the last-used server if one matched, otherwise the first recommended or first
                // listed server.
                MailSendRequest.selectedServer = StartScreen.getInstance().serverList.getItems()[1];
                StartGame.getClient().connect(new ServerInfo(MailSendRequest.selectedServer.account, MailSendRequest.selectedServer.serverId));
            } else {
                display.setWaiting(false);
                // When not ok, the new account and password are shown in a dialog with this
                // handler as callback, so closing it runs onDialogResult and leads to server
                // selection.
                pendingDialog = new Dialog(null, new StringBuffer().append("您的账号是").append(account).append(
                        "，您的初始密码是").append(password).append("，已为你绑定，下次可自动登录。您可以去NPC密码修改处修改密码，并填写密码保护问题。").toString());
                MenuItem2 menuItem = new MenuItem2();
                menuItem.label = "";
                pendingDialog.setSoftKeys(menuItem, null);
                pendingDialog.setCallback(this);
                display.pushScreen(pendingDialog);
            }
        } else {
            // Unknown codes keep "注册失败" with the code appended; the switch replaces it for the
            // listed codes.
            String message = new StringBuffer().append("注册失败").append(code).toString();
            switch (code) {
                case 0:
                    message = "字符编码错误";
                    break;
                case 1:
                    message = "数据访问超时";
                    break;
                case 2:
                    message = "服务端异常";
                    break;
                case 3:
                    message = "消息处理超时";
                    break;
                case 5001:
                    message = "账号已经被使用，请重新输入！";
                    break;
                case 5002:
                    message = "性别取值不合法";
                    break;
                case 5003:
                    message = "密码长度不符合要求（6-14个字符），请重新输入！";
                    break;
                case 5004:
                    message = "身份证号码不符合要求";
                    break;
                case 5005:
                    message = "手机号码不符合要求";
                    break;
                case 5006:
                    message = "Email地址不合法";
                    break;
                case 5007:
                    message = "账号长度不符合要求（4-16个字符），请重新输入！";
            }

            // Failure resets AccountManager's error counter and stops the waiting indicator before
            // the message is shown.
            AccountManager.getInstance().errorCount = 0;
            display.setWaiting(false);
            Dialog dialog = new Dialog(null, message);
            display.pushScreen(dialog);
        }

        // Cleared after both the success and the failure path.
        GameFormScreen.passwordChangePending = false;
    }

    public final void onPasswordChangeResult(int code) {
        display.setWaiting(false);
        Dialog dialog = new Dialog();
        // Codes 2 and 20 are treated as success. Any other code becomes a tip on the form screen
        // on top; if no form is on top, the message is not shown.
        if (code != 2 && code != 20) {
            String msg = null;
            switch (code) {
                case 0:
                    msg = "字符编码错误";
                    break;
                case 1:
                    msg = "数据访问超时";
                    break;
                case 2:
                    msg = "服务端异常";
                    break;
                case 3:
                    msg = "消息处理超时";
                    break;
                case 5003:
                    msg = "密码长度不符合要求（6-14个字符）或密码字段和密码确认字段不匹配，请重新输入!";
                    break;
                case 5009:
                    msg = "您输入的账号不存在，请重新输入!";
                    break;
                case 5010:
                    msg = "您输入的旧密码错误，请重新输入!";
                    break;
                default:
                    msg = new StringBuffer().append("密码修改失败").append(code).toString();
            }

            if (display.peekScreen() instanceof GameFormScreen) {
                GameFormScreen screen = (GameFormScreen) display.peekScreen();
                screen.showTip(msg);
            }
        } else {
            StringPair[] params;
            // Code 20 sends the account name as PLAYERNAME with the arguments 0, 3, 13, 13, 1;
            // code 2 sends the empty request 3043 instead.
            if (code == 20) {
                params = new StringPair[1];
                params[0] = new StringPair();
                params[0].name = "PLAYERNAME";
                params[0].value = GameFormScreen.accountForChange;
                StartGame.getClient().sendRequest((byte) 0, (byte) 3, 13, 13, 1, params);
            } else {
                ServerRequest request = new ServerRequest(3043);
                request.send();
            }

            // The form is closed before the success dialog is pushed. The new account and
            // password, taken from accountForChange and newPassword, then replace the stored
            // credentials.
            display.popTop();
            dialog.layout(null, "密码修改成功!");
            display.pushScreen(dialog);
            GameFormScreen.savedAccount = GameFormScreen.accountForChange;
            GameFormScreen.savedPassword = GameFormScreen.newPassword;
            saveCredentials();
        }

        GameFormScreen.passwordChangePending = false;
    }

    public final void onRecoverResult(int code, String password, String account) {
        display.setWaiting(false);
        Dialog dialog = new Dialog();
        // Code 8 is success. The left soft key carries the recovered account and password with
        // code -90, the same code used by the onOldAccounts list, and has closesOwnDialog set to
        // false.
        if (code == 8) {
            display.popTop();
            dialog.layout(null, new StringBuffer().append("取回密码成功，您的账号是").append(account).append("，密码是").append(
                    password).append("，您可以在游戏中的修改密码NPC处进行修改。（左软键确认登录游戏）!").toString());
            MenuItem2 menuItem = new MenuItem2();
            menuItem.label = "";
            menuItem.account = account;
            menuItem.password = password;
            menuItem.code = -90;
            menuItem.closesOwnDialog = false;
            dialog.setSoftKeys(menuItem, new MenuItem2());
            dialog.displayMode = 5;
            display.pushScreen(dialog);
        } else {
            // Failure text goes to the form on top as a tip, with "取回密码失败" plus the code for
            // unknown values. verifying is cleared on both paths.
            String msg = null;
            switch (code) {
                case 0:
                    msg = "字符编码错误";
                    break;
                case 1:
                    msg = "数据访问超时";
                    break;
                case 2:
                    msg = "服务端异常";
                    break;
                case 3:
                    msg = "消息处理超时";
                    break;
                case 5007:
                    msg = "对不起，查询的账号不存在或拼写错误，请重新输入";
                    break;
                case 5008:
                    msg = "对不起，密保答案错误，请重新输入";
                    break;
                default:
                    msg = new StringBuffer().append("取回密码失败").append(code).toString();
            }

            if (display.peekScreen() instanceof GameFormScreen) {
                GameFormScreen screen = (GameFormScreen) display.peekScreen();
                screen.showTip(msg);
            }
        }

        GameFormScreen.verifying = false;
    }

    /**
     * Each stored record becomes one string in record order, using the default encoding. Returns
     * null when the store read gives null.
     */
    public final String[] loadTpuids() {
        byte[][] records = RecordStoreUtil.read("tpuids");
        if (records == null) {
            return null;
        }

        String[] result = new String[records.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new String(records[i]);
        }
        return result;
    }

    /**
     * Appends the id as a new record to the "tpuids" store, which loadTpuids reads back.
     */
    public final void saveTpuid(String tpuid) {
        RecordStore store = RecordStoreUtil.open("tpuids");
        RecordStoreUtil.write(store, tpuid.getBytes());
        RecordStoreUtil.close(store);
    }

    /**
     * Read by the DFW_SYNC branch, which compares only element 0 with currentMap.
     */
    private static String[] loadDswTpuids() {
        byte[][] records = RecordStoreUtil.read("dswtpuids");
        if (records == null) {
            return null;
        }

        String[] result = new String[records.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new String(records[i]);
        }
        return result;
    }

    /**
     * Written by the REGEDIT branch with the id the server returns on either success or failure.
     */
    private static void saveClientOnlyId(String clientOnlyId) {
        RecordStore store = RecordStoreUtil.open("clientOnlyId");
        RecordStoreUtil.write(store, clientOnlyId.getBytes());
        RecordStoreUtil.close(store);
    }

    /**
     * Returns the text of the first record only, or null when the store read gives null.
     */
    public static String loadClientOnlyId() {
        byte[][] records = RecordStoreUtil.read("clientOnlyId");
        if (records == null) {
            return null;
        }
        return new String(records[0]);
    }

    /**
     * Code 15 is success. A non-empty result lists each account and password as a -90 item in a
     * non-centred dialog and returns early. An empty result falls through to a fixed message, and
     * other codes show an error layout.
     */
    public final void onOldAccounts(int code, OldAccount[] accounts) {
        Dialog dialog = null;
        if (code == 15) {
            if (accounts.length > 0) {
                MenuItem2[] menuItems = new MenuItem2[accounts.length];
                for (int i = 0; i < menuItems.length; ++i) {
                    MenuItem2 menuItem = new MenuItem2();
                    OldAccount account = accounts[i];
                    menuItem.label = new StringBuffer().append("账号：").append(account.account).append(" 密码：").append(account.password).toString();
                    menuItem.account = account.account;
                    menuItem.password = account.password;
                    menuItem.code = -90;
                    menuItems[i] = menuItem;
                }

                dialog = new Dialog(null, null, menuItems, false, false);
                dialog.setCentered(false);
                dialog.displayMode = 5;
                display.pushScreen(dialog);
                return;
            }

            dialog = new Dialog(null, "没有旧账号，若您确实有账号进行游戏，请联系客服4000000000申诉取回。");
        } else {
            dialog = new Dialog();
            switch (code) {
                case 0:
                    dialog.layout(null, "字符编码错误");
                    break;
                case 1:
                    dialog.layout(null, "数据访问超时");
                    break;
                case 2:
                    dialog.layout(null, "服务端异常");
                    break;
                default:
                    dialog.layout(null, new StringBuffer().append("找不到旧账号数据").append(code).toString());
            }
        }

        display.pushScreen(dialog);
    }

    public final void enterServer() {
        display.setWaiting(false);
        // Only a manual login records the chosen server as the last-used one; auto-login keeps the
        // remembered values it connected with.
        if (!GameConfig.isAutoLogin) {
            GameConfig.lastServerName = MailSendRequest.selectedServer.account;
            GameConfig.lastServerId = MailSendRequest.selectedServer.serverId;
            // 记录格式：4字节大端编号，后接名称字节
            byte[] nameBytes = GameConfig.lastServerName.getBytes();
            byte[] record = new byte[nameBytes.length + 4];
            System.arraycopy(nameBytes, 0, record, 4, nameBytes.length);
            // The id is written big-endian into the first four bytes; for example, id 258 gives
            // 0,0,1,2, followed by the name bytes.
            record[0] = (byte) (GameConfig.lastServerId >>> 24);
            record[1] = (byte) (GameConfig.lastServerId >>> 16);
            record[2] = (byte) (GameConfig.lastServerId >>> 8);
            record[3] = (byte) GameConfig.lastServerId;
            RecordStoreUtil.save("server", record);
        }

        // The world screen is pushed only if it is not already on top, which avoids a second copy
        // when onNetworkState has already pushed it.
        display.popScreensFrom(1, true);
        GameState.setMode((byte) 1);
        if (display.peekScreen() != GameState.getInstance()) {
            display.pushScreen(GameState.getInstance());
        }

        // Only loading and auto-login replace the text; otherwise the existing loading text gets
        // the dot appended after login is sent.
        if (GameConfig.isLoading || GameConfig.isAutoLogin) {
            GameState.loadingText[0] = "登录账号";
        }

        // Login uses the credentials stored earlier by the LOGIN, REGEDIT or register paths; a
        // successful reply comes back through onLoginResult with code 12.
        StartGame.getClient().login(GameFormScreen.savedAccount, GameFormScreen.savedPassword);
        GameState.loadingText[0] = new StringBuffer().append(GameState.loadingText[0]).append(".").toString();
    }

    /**
     * Truncated reports are ignored. Channel 1 only updates the start-screen status, channel 2
     * turns on the waiting indicator, and other channels do nothing.
     */
    public final void onConnectState(boolean truncated, byte channel) {
        if (truncated) {
            return;
        }
        if (channel == 1) {
            StartScreen.statusText = "正在连接服务器";
        } else {
            if (channel == 2) {
                display.setWaiting(true);
            }
        }
    }

    public final void onNetworkState(byte code, byte channel) {
        // On channel 1, code 0 means the connection is up and version checking starts. Any other
        // code shows a dialog with both keys set to -88, with code 2 using the network-unavailable
        // text.
        if (channel == 1) {
            if (code == 0) {
                StartScreen.statusText = "正在验证版本号";
            } else {
                Dialog dialog = new Dialog();
                if (code == 2) {
                    dialog.layout(null, "未能连接到网络");
                } else {
                    dialog.layout(null, "连接服务器失败，请稍候再试");
                }

                MenuItem2 menuItem = new MenuItem2();
                menuItem.code = -88;
                MenuItem2 other = new MenuItem2();
                other.code = -88;
                dialog.setSoftKeys(menuItem, other);
                display.pushScreen(dialog);
            }
        } else if (channel == 2) {
            // On channel 2, code 0 moves to the world screen and creates loadingText if it is
            // missing, so later handlers can write loadingText[0]. Code 5 is only counted.
            if (code == 0) {
                display.setWaiting(false);
                GameState.setMode((byte) 1);
                if (display.peekScreen() != GameState.getInstance()) {
                    display.pushScreen(GameState.getInstance());
                }
                if (GameState.loadingText == null) {
                    GameState.loadingText = new String[1];
                }
                GameState.loadingText[0] = "正在获取角色列表";
            } else if (code == 5) {
                ++retryCount;
            } else {
                // Other channel-2 codes stop waiting and, under auto-login, reopen server
                // selection before the failure dialog is pushed on top of it.
                display.setWaiting(false);
                if (GameConfig.isAutoLogin) {
                    StartScreen.openServerSelect();
                }

                if (code == 2) {
                    Dialog dialog = new Dialog(null, "未能连接到网络");
                    display.pushScreen(dialog);
                } else {
                    Dialog dialog = new Dialog(null, "连接服务器失败");
                    display.pushScreen(dialog);
                }
            }
        }
    }

    public final void onNetworkError(byte kind, byte channel, Exception exception) {
        // Kind 0 is ignored. Other kinds are appended to the message, e.g. kind 4 gives "(错误码4)".
        if (kind == 0) {
            return;
        }

        String code = new StringBuffer().append("(错误码").append(kind).append(")").toString();
        if (!errorShown && GameConfig.font != null) {
            Dialog dialog;
            // On channel 2, kind 8 shows the logged-in-elsewhere message with both keys set to
            // -89; any other kind offers reconnection with -91 on the left and -89 on the right.
            // Channel 1 uses -88 on both keys.
            if (channel == 2) {
                if (kind == 8) {
                    dialog = new Dialog(null, "您的账号在别处登录。");
                    dialog.displayMode = 5;
                    MenuItem2 menuItem = new MenuItem2();
                    menuItem.code = -89;
                    MenuItem2 other = new MenuItem2();
                    other.code = -89;
                    dialog.setSoftKeys(menuItem, other);
                    display.pushScreen(dialog);
                } else {
                    dialog = new Dialog(null, new StringBuffer().append("与服务器断开连接，是否重新连接服务器？").append(code).toString());
                    dialog.displayMode = 5;
                    MenuItem2 menuItem = new MenuItem2();
                    menuItem.code = -91;
                    MenuItem2 other = new MenuItem2();
                    other.code = -89;
                    dialog.setSoftKeys(menuItem, other);
                    display.pushScreen(dialog);
                }
            } else if (channel == 1) {
                dialog = new Dialog(null, new StringBuffer().append("与FE服务器断开，请重新开启客户端！").append(code).toString());
                dialog.displayMode = 5;
                MenuItem2 menuItem = new MenuItem2();
                menuItem.code = -88;
                dialog.setSoftKeys(menuItem, menuItem);
                display.pushScreen(dialog);
            }

            // The flag is set even for channels other than 1 and 2, where no dialog was pushed, so
            // later errors stay hidden until a successful login.
            errorShown = true;
        }
    }

    public final void setExitUrl(String url, boolean reset) {
        // Hands the URL to the display and clears its running flag. The reset argument is not
        // read.
        display.pendingUrl = url;
        display.running = false;
    }

    public final void onDialogResult(Screen screen, byte type, byte errorCode) {
        // Quick register left the loading world screen under the message: the picker's 返回 leads
        // to the main menu instead.
        if (display.peekScreen() instanceof GameState) {
            display.popScreensFrom(0, true);
            display.pushScreen(StartScreen.getInstance());
        }
        // Whatever screen, type or code is passed, the handler always ends by opening server
        // selection.
        StartScreen.openServerSelect();
    }
}
