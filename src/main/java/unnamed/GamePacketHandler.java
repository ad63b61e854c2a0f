/*
 * Routes each server message to a handler chosen by its integer id. A large switch in handlePacket
 * reads each message's fields in the exact order the server writes them. It then turns them into
 * screens pushed on the inherited display stack, timed dialogs or chat lines, or writes them into
 * shared static state held by GameData, GameState, GameConfig, MailSendRequest and ItemOwnership.
 * Before the switch, handlePacket clears the canvas waiting flag when the id equals the value
 * stored through setAwaitedReplyId. Ids without a case go to a FallbackPacketHandler.
 * applyItemUpdate, buildMemberTitle, buildMemberDetail and toImageUrl are helpers used by several
 * cases and by callers that pass their own item screen.
 */
package unnamed;

import java.io.IOException;

import start.StartGame;

/**
 * GamePacketHandler - dispatches every packet received from the server by its
 * message id and turns it into screen changes or updates of the game data.
 * Ids that are not handled here go to the fallback handler.
 */
public final class GamePacketHandler extends NetEventHandler {

    /**
     * Starting value for awaitedReplyId. While it is unchanged, the waiting flag is cleared only if a
     * message id equals Integer.MIN_VALUE.
     */
    private static final int NO_AWAITED_REPLY = Integer.MIN_VALUE;

    /**
     * Static, so one awaited id is shared by every handler instance; it is only changed through
     * setAwaitedReplyId and is never reset by handlePacket itself.
     */
    private static int awaitedReplyId = NO_AWAITED_REPLY;
    /**
     * Receives every message whose id matches no case below, together with the id already read
     * here, so it must not read the id again.
     */
    private FallbackPacketHandler fallbackHandler = new FallbackPacketHandler();

    /**
     * Central packet dispatcher.  Each case extracts game-specific data
     * from the {@link InputMessage} and updates the appropriate UI screen
     * or game-data store.
     */
    public final void handlePacket(InputMessage msg) {
        // Declared outside the try so the id is read exactly once and is then available both to
        // the waiting check and to the switch.
        int opcode;
        try {
            opcode = msg.getMsgId();

            // Stop waiting once the awaited reply arrives
            if (awaitedReplyId == opcode) {
                // The flag is cleared before the matching case runs, so it is cleared even if that
                // case later throws; awaitedReplyId keeps its value, so any later message with the
                // same id clears the flag again.
                GameCanvas.getInstance().setWaiting(false);
            }

            // Every case must consume fields in the server's order; reading one field too many or
            // too few shifts every later read of the same message. Any exception thrown inside a
            // case, including the explicit IOException for out-of-range indexes, ends up in the
            // catch at the bottom and the rest of the message is ignored, but changes already made
            // to shared state stay in place.
            switch (opcode) {
                case 1004:
                    // The whole message is handed to the image loader, which reads its own
                    // payload.
                    ImageLoader.getInstance().handlePacket(msg);
                    return;

                case 1019:
                    // The banner is reloaded from the message every time, but pushed only when it
                    // is not already the top screen, so repeated banner messages refresh it in
                    // place instead of stacking copies.
                    GameState.getInstance().banner.load(msg);
                    if (display.peekScreen() != GameState.getInstance().banner) {
                        display.pushScreen(GameState.getInstance().banner);
                        return;
                    }
                    return;

                case 1032: {
                    // The sign of the first int selects the layout: a non-negative value is a unit
                    // index followed by an int stat value, for example 2 then 40 calls
                    // updateStat(2, 40); a negative value is followed by a prompt string shown in
                    // a plain dialog instead.
                    int unitIndex = msg.readInt();
                    if (unitIndex >= 0) {
                        int manaValue = msg.readInt();
                        GameState.getInstance().updateStat(unitIndex, manaValue);
                        return;
                    }
                    String prompt = msg.readString();
                    Dialog promptDialog = new Dialog(null, prompt);
                    display.pushScreen(promptDialog);
                    return;
                }

                case 1034: {
                    String promptLabel = msg.readString();
                    // A signed byte count, so at most 127 entries; zero or a negative value skips
                    // the loop and an empty list is still shown under the prompt label.
                    byte count = msg.readByte();
                    ObjectList itemList = new ObjectList();
                    // One buffer is reused for every entry and emptied at the start of each
                    // iteration, so labels never carry text from the previous entry.
                    StringBuffer labelBuf = new StringBuffer();
                    for (int i = 0; i < count; i++) {
                        long itemId = msg.readLong();
                        byte category = msg.readByte();
                        String itemText = msg.readString();
                        short amount = msg.readShort();
                        byte flag = msg.readByte();
                        int code = msg.readInt();
                        // Only the id and the composed label are stored on the list item; the
                        // other fields read above exist only inside this label.
                        MenuItem2 item = new MenuItem2();
                        item.id = itemId;
                        labelBuf.delete(0, labelBuf.length());
                        // The prefix uses the 1-based position in the message, not any value from
                        // the wire, so the third entry read is always labelled with 3.
                        labelBuf.append(new StringBuffer().append("第").append(i + 1).append("名 ").toString());
                        // Category 1 selects the first gender tag; every other category value, not
                        // only 2, selects the second.
                        labelBuf.append(category == 1 ? "[男] " : "[女] ");
                        labelBuf.append(itemText);
                        // Linear search of the job table filled by message 3019; the first entry
                        // whose jobId equals the flag byte adds its label in brackets, and when
                        // none matches no job tag is added.
                        for (int j = 0; j < GameData.jobs.length; j++) {
                            if (GameData.jobs[j].jobId == flag) {
                                labelBuf.append(new StringBuffer().append('[').append(GameData.jobs[j].label).append(']').toString());
                                break;
                            }
                        }
                        // The short is shown as a level after "LV" and the int code after the
                        // second tag, so an entry with amount 35 and code 1200 ends with "  LV35"
                        // followed by the tag and 1200.
                        labelBuf.append(new StringBuffer().append("  LV").append(amount).toString());
                        labelBuf.append(new StringBuffer().append("  武勋").append(code).toString());
                        item.label = labelBuf.toString();
                        itemList.add(item);
                    }
                    ItemList listComponent = new ItemList(null);
                    // The list component reads its rows from the ObjectList, so the rows exist
                    // before the screen is built.
                    listComponent.setProvider(itemList);
                    MailSendRequest info2 = new MailSendRequest();
                    // Mode 11 selects how MailSendRequest presents this list; the same class is
                    // reused below with other mode numbers for unrelated list screens.
                    info2.setMode((byte) 11);
                    info2.setContent(promptLabel, listComponent);
                    display.pushScreen(info2);
                    return;
                }

                case 1040:
                    try {
                        // No fields are read; any exception from the platform request is caught
                        // here so it never reaches the outer handler.
                        StartGame.getClient().openPlatformRequest();
                        return;
                    } catch (Exception ex) {
                        return;
                    }

                case 1041: {
                    ObjectList formList = new ObjectList();
                    // The count is named rank, but each entry's rank is set from its position, 1
                    // for the first entry read, not from a wire value.
                    int rank = msg.readInt();
                    MenuItem2 playerItem = null;
                    for (int i = 0; i < rank; i++) {
                        playerItem = new MenuItem2();
                        playerItem.rank = i + 1;
                        playerItem.id = msg.readLong();
                        playerItem.label = msg.readString();
                        playerItem.level = msg.readShort();
                        // Each entry carries a long id, a label string and a short level, read in
                        // that order.
                        formList.add(playerItem);
                    }
                    ItemList listComponent = new ItemList(null);
                    listComponent.setProvider(formList);
                    MailSendRequest popup = new MailSendRequest();
                    // Mode 22 is the ranking-list mode; the title passed below is a fixed text.
                    popup.setMode((byte) 22);
                    popup.setContent("公会战排行榜", listComponent);
                    display.pushScreen(popup);
                    return;
                }

                case 1043: {
                    // This case clears the waiting flag on the display itself, whether or not 1043
                    // was the awaited id.
                    display.setWaiting(false);
                    String title = msg.readString();
                    String detail = msg.readString();
                    byte optionCount = msg.readByte();
                    // The array size comes from a signed byte; a negative value makes array
                    // creation throw, which the outer catch turns into dropping the message.
                    MenuItem2[] options = new MenuItem2[optionCount];
                    for (int i = 0; i < options.length; i++) {
                        options[i] = new MenuItem2();
                        // Each option label gets a "1.", "2." style prefix followed by the option
                        // text from the wire.
                        options[i].label = new StringBuffer().append(i + 1).append(".").append(msg.readString()).toString();
                        // All options share code -93; the per-option second string is kept in
                        // account, which is what distinguishes the choices when one is picked.
                        options[i].code = -93;
                        options[i].account = msg.readString();
                        // closesOwnDialog false keeps the dialog open after a choice so the chosen
                        // action decides what happens next.
                        options[i].closesOwnDialog = false;
                    }
                    Dialog selectDialog = new Dialog(title, detail, options, true, false);
                    // activate(5) is applied before the dialog is shown, as every dialog built
                    // with soft keys or options in this switch is.
                    selectDialog.activate((byte) 5);
                    // The timeout short comes after all options and is scaled by ten, so 3 becomes
                    // 30; the product is cast back to short, so values above 3276 wrap.
                    short timeout = (short) (msg.readShort() * 10);
                    display.showDialogWithTimeout(selectDialog, timeout);
                    return;
                }

                case 1104:
                    // No payload; opens form screen 17 directly.
                    display.pushScreen(GameFormScreen.openScreen((byte) 17));
                    return;

                case 2001: {
                    // The dialog type byte picks one of three layouts: 0 is a text dialog with
                    // optional soft keys, 1 is an option list, 2 is a numeric input box; any other
                    // type reads nothing more and shows nothing.
                    byte dialogType = msg.readByte();
                    Dialog serverDialog = null;
                    switch (dialogType) {
                        case 0: {
                            String title = msg.readString();
                            String text = msg.readString();
                            serverDialog = new Dialog(title, text);
                            // Soft keys are initialised before setSoftKeys below receives the
                            // wire-described items, or nulls when a key is absent.
                            serverDialog.initSoftKeys();
                            serverDialog.setCentered(msg.readBoolean());
                            MenuItem2 leftItem = null;
                            // Each soft key is optional and announced by a boolean. When present,
                            // its fields are an int code, a label string only when the code is
                            // -135, and a boolean for closesOwnDialog.
                            if (msg.readBoolean()) {
                                leftItem = new MenuItem2();
                                // Soft keys get an empty label; only the code, optional account
                                // and close flag come from the wire.
                                leftItem.label = "";
                                leftItem.code = msg.readInt();
                                if (leftItem.code == -135) {
                                    leftItem.account = msg.readString();
                                }
                                leftItem.closesOwnDialog = msg.readBoolean();
                            }
                            MenuItem2 rightItem = null;
                            if (msg.readBoolean()) {
                                rightItem = new MenuItem2();
                                rightItem.label = "";
                                rightItem.code = msg.readInt();
                                if (rightItem.code == -135) {
                                    rightItem.account = msg.readString();
                                }
                                rightItem.closesOwnDialog = msg.readBoolean();
                            }
                            // When both keys are present and both carry code -100, both are
                            // dropped, so setSoftKeys receives two nulls; for example codes -100
                            // and -100 clear both, while -100 and -135 keep both.
                            if (leftItem != null && rightItem != null && leftItem.code == rightItem.code
                                    && leftItem.code == -100) {
                                leftItem = null;
                                rightItem = null;
                            }
                            serverDialog.setSoftKeys(leftItem, rightItem);
                            // The footer selector byte is always consumed; value 1 adds the fixed
                            // press-5-to-continue footer and every other value adds nothing.
                            switch (msg.readByte()) {
                                case 1:
                                    serverDialog.setFooter("按5键继续");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 1: {
                            // In this layout the numbered flag comes first, before title and text,
                            // unlike type 0 where the centered flag follows the text.
                            boolean numbered = msg.readBoolean();
                            String title = msg.readString();
                            String text = msg.readString();
                            int optionTotal = msg.readInt();
                            ObjectList optionData = new ObjectList();
                            for (int i = 0; i < optionTotal; i++) {
                                MenuItem2 option = new MenuItem2();
                                // With numbered set, the first option becomes "1." plus its text;
                                // without it the text is used unchanged.
                                option.label = new StringBuffer()
                                        .append(numbered ? new StringBuffer().append(i + 1).append(".").toString() : "")
                                        .append(msg.readString()).toString();
                                option.code = msg.readInt();
                                // The label string is on the wire only for code -135; for any
                                // other code the next field is the closesOwnDialog boolean.
                                if (option.code == -135) {
                                    option.account = msg.readString();
                                }
                                option.closesOwnDialog = msg.readBoolean();
                                optionData.add(option);
                            }
                            // Options are gathered in an ObjectList while reading and then copied
                            // into an array in the same order, because the Dialog constructor
                            // takes an array.
                            MenuItem2[] options = new MenuItem2[optionData.size()];
                            for (int i = 0; i < options.length; i++) {
                                options[i] = (MenuItem2) optionData.get(i);
                            }
                            // The numbered flag is passed on so the dialog treats its options the
                            // same way the labels were prefixed.
                            serverDialog = new Dialog(title, text, options, numbered, false);
                            // The centered flag is the last field of this layout and is read after
                            // all options.
                            serverDialog.setCentered(msg.readBoolean());
                            break;
                        }
                        case 2: {
                            // The numeric box is pushed here directly, so serverDialog stays null
                            // and the trailing timeout byte read for types 0 and 1 is not read for
                            // this type.
                            NumericInput promptBox = new NumericInput(display);
                            // Java evaluates arguments left to right, so the first string on the
                            // wire becomes the first argument and the second string the second.
                            promptBox.setup(msg.readString(), msg.readString(), null, null, false);
                            // The initial value and the limit are two ints read in that order,
                            // followed by a string stored into the box's text field.
                            promptBox.setValue(msg.readInt());
                            promptBox.setLimit(msg.readInt());
                            promptBox.text = msg.readString();
                            display.pushScreen(promptBox);
                            break;
                        }
                        default:
                            break;
                    }
                    // Shared tail for types 0 and 1: both layouts end with a timeout byte on the
                    // wire.
                    if (serverDialog != null) {
                        // The key-pressed state is cleared so a key still held from the previous
                        // screen is not taken as input by the new dialog.
                        GameData.keyState.pressed = false;
                        // The byte is scaled by ten, so 5 becomes 50; a byte times ten always fits
                        // in a short, from -1280 to 1270.
                        short timeout = (short) (msg.readByte() * 10);
                        serverDialog.activate((byte) 5);
                        // A positive timeout shows the dialog through the timed path; zero or
                        // negative pushes it as an ordinary screen that stays until dismissed.
                        if (timeout > 0) {
                            display.showDialogWithTimeout(serverDialog, timeout);
                            return;
                        }
                        display.pushScreen(serverDialog);
                        return;
                    }
                    return;
                }

                case 2132: {
                    // The leading byte is read only to advance past it; the text that follows is
                    // shown for a fixed timeout of 15.
                    msg.readByte();
                    String remarkMsg = msg.readString();
                    Dialog remarkDialog = new Dialog(null, remarkMsg);
                    display.showDialogWithTimeout(remarkDialog, (short) 15);
                    return;
                }

                case 2133: {
                    // The byte read first is kept on the left soft key's npcId, so the action
                    // behind code -32 receives it when that key is chosen.
                    byte alliesCount = msg.readByte();
                    String reason = msg.readString();
                    Dialog askDialog = new Dialog(null, reason);
                    MenuItem2 leftItem = new MenuItem2();
                    MenuItem2 rightItem = new MenuItem2();
                    leftItem.label = "";
                    // Codes -32 and -33 are the two answers to this prompt; closesOwnDialog false
                    // on both leaves closing to the chosen action.
                    leftItem.code = -32;
                    leftItem.npcId = alliesCount;
                    leftItem.closesOwnDialog = false;
                    rightItem.label = "";
                    rightItem.code = -33;
                    rightItem.closesOwnDialog = false;
                    askDialog.setSoftKeys(leftItem, rightItem);
                    askDialog.activate((byte) 5);
                    // Shown on the canvas singleton with a fixed timeout value of 250 instead of a
                    // wire value.
                    GameCanvas.getInstance().showDialogWithTimeout(askDialog, (short) 250);
                    return;
                }

                case 2141: {
                    String declineMsg = msg.readString();
                    Dialog declineDialog = new Dialog(null, declineMsg);
                    MenuItem2 cancelItem = new MenuItem2();
                    MenuItem2 confirmItem = new MenuItem2();
                    cancelItem.label = "";
                    // The left key carries code -34 and the right key -35; this dialog takes no
                    // other data from the message.
                    cancelItem.code = -34;
                    confirmItem.label = "";
                    confirmItem.code = -35;
                    declineDialog.setSoftKeys(cancelItem, confirmItem);
                    declineDialog.activate((byte) 5);
                    GameCanvas.getInstance().showDialogWithTimeout(declineDialog, (short) 250);
                    return;
                }

                case 2143: {
                    // The entry count is a signed byte used directly as the array length, so a
                    // negative count throws and the message is dropped by the outer catch.
                    MenuItem2[] authEntries = new MenuItem2[msg.readByte()];
                    // With zero entries the loop is skipped and a dialog with an empty option
                    // array is still pushed.
                    if (authEntries.length > 0) {
                        for (int i = 0; i < authEntries.length; i++) {
                            authEntries[i] = new MenuItem2();
                            // Each entry is a long followed by a label string; the long is kept in
                            // amount and every entry shares code -94.
                            authEntries[i].amount = msg.readLong();
                            authEntries[i].label = msg.readString();
                            authEntries[i].code = -94;
                        }
                    }
                    // No title or text, only the entries, shown numbered and not centered.
                    Dialog authDialog = new Dialog(null, null, authEntries, true, false);
                    authDialog.setCentered(false);
                    authDialog.activate((byte) 5);
                    display.pushScreen(authDialog);
                    return;
                }

                case 3001: {
                    // Result 1 means the role was deleted and no text follows on the wire; any
                    // other value is followed by the server's reason string.
                    byte resultCode = msg.readByte();
                    String resultText;
                    if (resultCode == 1) {
                        Screen topScreen = (Screen) display.peekScreen();
                        // The role is removed from the selection screen only when that screen is
                        // on top; the fixed success text is shown either way.
                        if (topScreen instanceof CharacterSelectScene) {
                            CharacterSelectScene scene = (CharacterSelectScene) topScreen;
                            scene.removeRole();
                        }
                        resultText = "删除成功!";
                    } else {
                        resultText = msg.readString();
                    }
                    Dialog resultDialog = new Dialog(null, resultText);
                    display.showDialogWithTimeout(resultDialog, (short) 15);
                    return;
                }

                case 3019: {
                    // Role-list reply. Automatic fighting is turned off and pending messages are
                    // stopped before anything is read, and any current map scene is exited and its
                    // objects cleared, so the client is back outside the game world.
                    FightScreen.autoBattle = false;
                    display.stopMessages();
                    if (GameState.scene != null) {
                        GameState.scene.exit();
                        GameState.getInstance().clearObjects();
                    }
                    // A screen width of 176 or less selects the small image set, wider screens the
                    // other set; both sets preload the two images named 0 and 1.
                    if (GameConfig.screenWidth <= 176) {
                        ImageLoader.getInstance().preload("/ts/0.png");
                        ImageLoader.getInstance().preload("/ts/1.png");
                    } else {
                        ImageLoader.getInstance().preload("/tm/0.png");
                        ImageLoader.getInstance().preload("/tm/1.png");
                    }
                    // When the game world is the top screen, every screen is removed from index 0
                    // so the role screens start on an empty stack.
                    if (display.peekScreen() instanceof GameState) {
                        display.popScreensFrom(0, true);
                    }
                    // The job table is rebuilt from scratch; the label builders in this handler
                    // look jobs up here by jobId, so they depend on this message having arrived
                    // first.
                    GameData.jobs = new MenuItem2[msg.readByte()];
                    for (int i = 0; i < GameData.jobs.length; i++) {
                        MenuItem2 jobItem = GameData.jobs[i] = new MenuItem2();
                        jobItem.jobId = msg.readByte();
                        jobItem.name = msg.readString();
                        jobItem.subText = msg.readString();
                        jobItem.label = msg.readString();
                    }
                    boolean shouldEnterGame = false;
                    byte roleCount = msg.readByte();
                    CharacterSelectScene selectScene = null;
                    // Room for four roles is fixed; role i is stored at index i and its resources
                    // at the same index.
                    MenuItem2[] roleItems = new MenuItem2[4];
                    ResourceSet[] roleResources = new ResourceSet[4];
                    // With no roles, no selection scene is created and a creation scene is pushed
                    // at the end instead.
                    if (roleCount > 0) {
                        selectScene = new CharacterSelectScene();
                        for (int i = 0; i < roleCount; i++) {
                            MenuItem2 roleItem = new MenuItem2();
                            roleItem.id = msg.readLong();
                            roleItem.label = msg.readString();
                            roleItem.level = msg.readShort();
                            roleItem.male = msg.readByte() == 1;
                            roleItem.jobId = msg.readByte();
                            roleItem.kind = msg.readByte();
                            // A boolean in each role record is read only to keep the following
                            // fields aligned.
                            msg.readBoolean();
                            roleItem.description = msg.readString();
                            // The role's resources are read from the message in the middle of the
                            // role record, after its description, so ResourceSet.load must consume
                            // exactly its own fields.
                            roleResources[i] = new ResourceSet(roleItem.id, false);
                            roleResources[i].load(msg);
                            roleItems[i] = roleItem;
                            // The scene counts the roles it holds as they are read.
                            selectScene.roleCount++;
                            // Auto-entering requires both a logged-in flag and a role id equal to
                            // GameConfig.lastRoleId. If several roles match, the flag is simply set
                            // again.
                            if (GameConfig.isAutoLogin && roleItem.id == GameConfig.lastRoleId) {
                                shouldEnterGame = true;
                            }
                        }
                        // Loaded once after the loop, when all role items and resources are in
                        // place.
                        selectScene.load(roleItems, roleResources);
                    }
                    byte slotCount = msg.readByte();
                    // Slots are stored by the slot number on the wire, not by read order: slot 3
                    // goes to index 2. A slot number of 0 or above the count throws and the
                    // message is dropped.
                    GameData.slots = new MenuItem2[slotCount];
                    for (int i = 0; i < slotCount; i++) {
                        byte slot = msg.readByte();
                        GameData.slots[slot - 1] = new MenuItem2();
                        // The slot number is kept in level, followed on the wire by a label, an
                        // int value and an int rank.
                        GameData.slots[slot - 1].level = slot;
                        GameData.slots[slot - 1].label = msg.readString();
                        GameData.slots[slot - 1].value = msg.readInt();
                        GameData.slots[slot - 1].rank = msg.readInt();
                    }
                    // Each title entry is a kind byte and a text string; 9023 fills extraTitles
                    // with the same layout.
                    GameData.titles = new MenuItem2[msg.readByte()];
                    for (int i = 0; i < GameData.titles.length; i++) {
                        GameData.titles[i] = new MenuItem2();
                        GameData.titles[i].kind = msg.readByte();
                        GameData.titles[i].subText = msg.readString();
                    }
                    GameConfig.stateB = msg.readByte();
                    // The second byte is scaled by ten, so 6 is stored as 60.
                    GameConfig.stateC = (byte) (msg.readByte() * 10);
                    // When auto-login matched a role, the handler asks to enter the game right
                    // away with message 3002, sending the remembered role id, the session key,
                    // stateA and the current scene, and pushes no selection screen.
                    if (shouldEnterGame) {
                        GameState.loadingText = new String[1];
                        GameState.loadingText[0] = "正在进入游戏";
                        ServerRequest req = new ServerRequest(3002);
                        req.writeLong(GameConfig.lastRoleId);
                        req.writeString(GameData.sessionKey);
                        req.writeByte(GameConfig.stateA);
                        req.writeByte(SceneManager.currentScene);
                        req.send();
                        return;
                    }
                    // While the client is already loading, only the loading text changes and no
                    // screen is pushed.
                    if (GameConfig.isLoading) {
                        GameState.loadingText[0] = "正在进入游戏";
                        return;
                    }
                    // Otherwise the selection scene is shown when roles exist and a new creation
                    // scene when there are none.
                    if (selectScene != null) {
                        display.pushScreen(selectScene);
                        return;
                    }
                    display.pushScreen(new CreateScene());
                    return;
                }

                case 3033:
                    // On success the top screen is popped; if the screen now on top is the
                    // creation scene, it is sent back to its first step.
                    if (msg.readBoolean()) {
                        display.popTop();
                        if (display.peekScreen() instanceof CreateScene) {
                            CreateScene createScene = (CreateScene) display.peekScreen();
                            createScene.step = CreateScene.firstStep;
                            return;
                        }
                        return;
                    }
                    // On failure the reason string is read and shown as a tip only when a form
                    // screen is on top; otherwise the rest of the message is left unread.
                    if (display.peekScreen() instanceof GameFormScreen) {
                        GameFormScreen formScreen = (GameFormScreen) display.peekScreen();
                        formScreen.showTip(msg.readString());
                        return;
                    }
                    return;

                case 3034:
                    if (msg.readBoolean()) {
                        // The notice text is split on newline characters and wrapped to the screen
                        // width less 20 pixels; its display time byte is scaled by ten, so 30
                        // becomes 300.
                        GameState.getInstance().noticeLines = Colors.split(GameConfig.font, msg.readString(), '\n',
                                GameConfig.screenWidth - 20);
                        GameState.getInstance().noticeTime = (short) (msg.readByte() * 10);
                        return;
                    }
                    // A false flag removes the current notice and no further fields are read.
                    GameState.getInstance().noticeLines = null;
                    return;

                case 3036: {
                    // Forced return to the start screen: waiting is cleared and every screen is
                    // removed before the start screen is pushed, and the message dialog is pushed
                    // after it so it sits on top. The connection is closed last.
                    display.setWaiting(false);
                    display.popScreensFrom(0, true);
                    display.pushScreen(StartScreen.getInstance());
                    Dialog exitDialog = new Dialog(null, msg.readString());
                    display.pushScreen(exitDialog);
                    StartGame.getClient().disconnect();
                    return;
                }

                case 3039:
                    // Kept for the kick and leave messages of 7407 and 7417, which quote this
                    // name.
                    GameData.guildName = msg.readString();
                    return;

                case 3500: {
                    // A fresh table of 32 entries replaces the old one each time, so entries
                    // missing from this message are null afterwards.
                    GameData.itemTable = new MenuItem2[32];
                    byte itemCount = msg.readByte();
                    for (int i = 0; i < itemCount; i++) {
                        // table index is built from two bytes
                        byte itemId = (byte) ((msg.readByte() << 2) + msg.readByte());
                        // The index comes from the two bytes as first shifted left by two plus
                        // second, so bytes 3 and 1 give 13. The result is cast to byte and must
                        // lie in 0..31; anything else throws IOException, which the outer catch
                        // turns into dropping the rest of the message.
                        if (itemId < 0 || itemId >= GameData.itemTable.length) {
                            throw new IOException();
                        }
                        // An entry is created the first time its index appears; an index repeated
                        // within the message overwrites the same object's fields.
                        if (GameData.itemTable[itemId] == null) {
                            GameData.itemTable[itemId] = new MenuItem2();
                        }
                        GameData.itemTable[itemId].slot = itemId;
                        GameData.itemTable[itemId].tier = msg.readByte();
                        GameData.itemTable[itemId].id = msg.readInt();
                        GameData.itemTable[itemId].label = msg.readString();
                        GameData.itemTable[itemId].maxLevel = msg.readInt();
                        GameData.itemTable[itemId].parentId = msg.readInt();
                        // The ready flag sits on the wire between parentId and baseLevel, so it
                        // must be read at exactly this point.
                        boolean readyFlag = msg.readBoolean();
                        GameData.itemTable[itemId].baseLevel = msg.readInt();
                        GameData.itemTable[itemId].extraLevel = msg.readInt();
                        GameData.itemTable[itemId].iconId = msg.readInt();
                        // Activation rule: a true ready flag activates the entry; a false flag
                        // activates it only when baseLevel plus extraLevel equals maxLevel, so 2
                        // plus 1 with maxLevel 3 is active and 2 plus 0 is not.
                        if (!readyFlag) {
                            if (GameData.itemTable[itemId].baseLevel + GameData.itemTable[itemId].extraLevel == GameData.itemTable[itemId].maxLevel) {
                                GameData.itemTable[itemId].activated = true;
                            } else {
                                GameData.itemTable[itemId].activated = false;
                            }
                        } else {
                            GameData.itemTable[itemId].activated = readyFlag;
                        }
                    }
                    GameData.getInstance();
                    // The index is rebuilt only after every entry has been filled, so it covers
                    // the complete table.
                    GameData.indexTalents();
                    GameData.gold = msg.readInt();
                    // Gold is the last int, and a final boolean is read only to finish the record.
                    msg.readBoolean();
                    return;
                }

                case 3501: {
                    byte bagCount = msg.readByte();
                    for (int i = 0; i < bagCount; i++) {
                        // Each update names an entry by its int id and looks it up in itemIndex
                        // with a boxed Integer key.
                        Integer bagId = new Integer(msg.readInt());
                        MenuItem2 bagItem = (MenuItem2) GameData.itemIndex.get(bagId);
                        if (bagItem != null) {
                            // Same activation rule as message 3500: a true flag activates,
                            // otherwise base plus extra must equal maxLevel.
                            boolean readyFlag = msg.readBoolean();
                            bagItem.baseLevel = msg.readInt();
                            bagItem.extraLevel = msg.readInt();
                            if (!readyFlag) {
                                if (bagItem.baseLevel + bagItem.extraLevel == bagItem.maxLevel) {
                                    bagItem.activated = true;
                                } else {
                                    bagItem.activated = false;
                                }
                            } else {
                                bagItem.activated = readyFlag;
                            }
                        } else {
                            // An id that isn't indexed still carries its flag and two ints.
                            msg.readBoolean();
                            msg.readInt();
                            msg.readInt();
                        }
                    }
                    // Talents are reindexed after the levels change, then gold, the last field, is
                    // read.
                    GameData.getInstance();
                    GameData.indexTalents();
                    GameData.gold = msg.readInt();
                    // The talent page redraws its nodes only when it currently exists.
                    if (TalentPage.getInstance() != null) {
                        TalentPage.getInstance().refreshNodes();
                        return;
                    }
                    return;
                }

                case 3503:
                    // Only the gold value is sent.
                    GameData.gold = msg.readInt();
                    return;

                case 3505: {
                    // Four strings: the name, the current-level text, the next-level text and the
                    // next threshold, in that order.
                    String honorName = msg.readString();
                    String currentLevel = msg.readString();
                    String nextLevel = msg.readString();
                    String nextThreshold = msg.readString();
                    StringBuffer honorBuf = new StringBuffer(new StringBuffer().append("天赋名：").append(honorName).toString());
                    // The current-level section is added only when its text is not empty.
                    if (!currentLevel.equals("")) {
                        honorBuf.append("\n当前等级:\n").append(currentLevel);
                    }
                    // The next-level section uses the threshold string on its heading line and the
                    // next-level text below it, and is added only when the next-level text is not
                    // empty; the threshold alone never adds anything.
                    if (!nextLevel.equals("")) {
                        honorBuf.append("\n下一等级:").append(nextThreshold).append("\n").append(nextLevel);
                    }
                    Dialog honorDialog = new Dialog("", honorBuf.toString());
                    GameCanvas.getInstance().pushScreen(honorDialog);
                    return;
                }

                case 5001: {
                    // No owner screen is passed, so this message is meant for type 0, which
                    // updates the player's own stored item.
                    byte bagType = msg.readByte();
                    applyItemUpdate(msg, bagType, null);
                    return;
                }

                case 5002: {
                    // The leading byte is read only to advance past it; the text is shown in a
                    // message box with duration 20.
                    msg.readByte();
                    MessageBox.show(null, msg.readString(), (byte) 20);
                    return;
                }

                case 5003: {
                    String dropText;
                    // Result 1 shows a fixed success text and reads nothing more; any other value
                    // is followed by a reason string.
                    if (msg.readByte() == 1) {
                        dropText = "丢弃成功";
                    } else {
                        dropText = msg.readString();
                    }
                    Dialog listDialog = new Dialog(null, dropText);
                    display.pushScreen(listDialog);
                    return;
                }

                case 5005:
                    // On success the rest of the message belongs to whichever screen is waiting
                    // for it, tried in this order: an item screen on top, a message box on top
                    // (which gets a plain dialog), a send screen on top, and finally the fight
                    // handler when a message box is second from the top.
                    if (msg.readByte() == 1) {
                        if (display.peekScreen() instanceof ItemOwnership) {
                            ItemOwnership ownerScreen = (ItemOwnership) display.peekScreen();
                            ownerScreen.handlePacket(msg);
                            return;
                        }
                        if (display.peekScreen() instanceof MessageBox) {
                            Dialog boxDialog = new Dialog(null, msg.readString());
                            GameCanvas.getInstance().pushScreen(boxDialog);
                            return;
                        }
                        if (display.peekScreen() instanceof MailSendRequest) {
                            MailSendRequest sendInfo = (MailSendRequest) display.peekScreen();
                            sendInfo.handlePacket(msg);
                            return;
                        }
                        // Unlike the earlier tests this one looks at the screen below the top;
                        // when no test matches, the remaining payload is left unread.
                        if (display.screenAt(display.screenCount() - 2) instanceof MessageBox && GameState.fightHandler != null) {
                            GameState.fightHandler.handlePacket(msg);
                            return;
                        }
                        return;
                    }
                    // On failure the reason string is shown in a message box with duration 20.
                    MessageBox.show(null, msg.readString(), (byte) 20);
                    return;

                case 5008: {
                    // The leading boolean is read only to advance; the text dialog is pushed
                    // before the slot update is read.
                    msg.readBoolean();
                    Dialog flagDialog = new Dialog(null, msg.readString());
                    flagDialog.setCentered(msg.readBoolean());
                    display.pushScreen(flagDialog);
                    byte slotKind = msg.readByte();
                    int slotIndex = 0;
                    // Scans the slots in order and gives the int that follows to the first slot
                    // whose category equals the kind byte; when no slot matches, the int is left
                    // unread and the message ends here.
                    for (;;) {
                        GameData.getInstance();
                        if (slotIndex >= GameData.slots.length) {
                            return;
                        }
                        GameData.getInstance();
                        if (GameData.slots[slotIndex].category == slotKind) {
                            GameData.getInstance();
                            GameData.slots[slotIndex].amount = msg.readInt();
                            return;
                        }
                        slotIndex++;
                    }
                }

                case 5013: {
                    // Each update starts with the item's long id; the known item is then patched
                    // field by field, each field preceded by its type byte.
                    byte updateCount = msg.readByte();
                    for (int i = 0; i < updateCount; i++) {
                        long itemId = msg.readLong();
                        MenuItem2 updatedItem = GameData.getInstance().findItem(itemId);
                        if (updatedItem != null) {
                            byte attrCount = msg.readByte();
                            for (int k = 0; k < attrCount; k++) {
                                byte attrType = msg.readByte();
                                switch (attrType) {
                                    case 0:
                                        // Type 0 is the amount; an amount of zero or less removes
                                        // the item from the store, while the object just patched
                                        // is not touched further.
                                        updatedItem.amount = msg.readShort();
                                        if (updatedItem.amount <= 0) {
                                            GameData.getInstance().removeItem(itemId);
                                        }
                                        break;
                                    case 1:
                                        updatedItem.flags = msg.readByte();
                                        break;
                                    case 2:
                                        updatedItem.label = msg.readString();
                                        break;
                                    case 3:
                                        updatedItem.position = msg.readByte();
                                        break;
                                    // An unknown attribute type reads no value and the loop moves
                                    // to the next type byte.
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // unknown item: ask the server for its full data
                            ServerRequest infoReq = new ServerRequest(5013);
                            infoReq.writeLong(itemId);
                            infoReq.send();
                        }
                    }
                    return;
                }

                case 5031:
                    // Type 1 shows the text with duration -1; any other type uses duration 20.
                    if (msg.readByte() == 1) {
                        MessageBox.show(null, msg.readString(), (byte) -1);
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 20);
                    return;

                case 6001: {
                    // The type byte is stored statically on ItemOwnership before the screen is
                    // built, so it is in place when the screen is created.
                    ItemOwnership.lastType = msg.readByte();
                    ItemOwnership itemOwnership2 = new ItemOwnership(4);
                    ItemList[] itemLists = new ItemList[1];
                    // The screen has a single tab titled by the first string; the byte after it is
                    // the tab index.
                    itemLists[0] = new ItemList(msg.readString());
                    itemOwnership2.tabIndex = msg.readByte();
                    // Each entry is a long id, a label, an int score, a selectable flag and an
                    // image id turned into an image path.
                    int tabTotal = msg.readInt();
                    ObjectList tabData = new ObjectList();
                    for (int k3 = 0; k3 < tabTotal; k3++) {
                        MenuItem2 tabItem = new MenuItem2();
                        tabItem.id = msg.readLong();
                        tabItem.label = msg.readString();
                        tabItem.score = msg.readInt();
                        tabItem.selectable = msg.readBoolean();
                        tabItem.imageUrl = toImageUrl(msg.readString());
                        tabData.add(tabItem);
                    }
                    // Entries are copied from the ObjectList into an array in read order because
                    // setItems takes an array.
                    MenuItem2[] tabItems = new MenuItem2[tabData.size()];
                    for (int k3 = 0; k3 < tabItems.length; k3++) {
                        tabItems[k3] = (MenuItem2) tabData.get(k3);
                    }
                    itemLists[0].setItems(tabItems);
                    itemOwnership2.setTabs(itemLists);
                    display.pushScreen(itemOwnership2);
                    return;
                }

                case 6002: {
                    // The result byte and a text are always present; only success adds a 1-based
                    // slot number and the slot's new amount.
                    byte buyResult = msg.readByte();
                    String buyText = msg.readString();
                    if (buyResult == 1) {
                        byte index4 = msg.readByte();
                        // The slot number must lie between 1 and the slot count, so with 4 slots
                        // the values 1 to 4 are accepted; anything else throws and the dialog is
                        // never shown.
                        if (index4 < 1 || index4 > GameData.slots.length) {
                            throw new IOException();
                        }
                        GameData.slots[index4 - 1].amount = msg.readInt();
                    }
                    Dialog buyDialog = new Dialog(null, buyText);
                    display.showDialogWithTimeout(buyDialog, (short) 20);
                    return;
                }

                case 6003: {
                    // Mode 3 item screen with a single fixed-title tab; each entry is an option
                    // byte and a label.
                    ItemOwnership itemOwnership3 = new ItemOwnership(3);
                    ItemList[] itemLists2 = new ItemList[1];
                    byte shopCount = msg.readByte();
                    itemLists2[0] = new ItemList("商店列表");
                    MenuItem2[] shopItems = new MenuItem2[shopCount];
                    for (int k4 = 0; k4 < shopItems.length; k4++) {
                        shopItems[k4] = new MenuItem2();
                        shopItems[k4].option = msg.readByte();
                        shopItems[k4].label = msg.readString();
                    }
                    itemLists2[0].setItems(shopItems);
                    itemOwnership3.setTabs(itemLists2);
                    // Shows every entry of the list instead of a filtered subset.
                    itemOwnership3.setShowAll(true);
                    display.pushScreen(itemOwnership3);
                    return;
                }

                case 6010: {
                    // Same layout and slot check as message 6002: result, text, and on success a
                    // 1-based slot number and amount.
                    byte sellResult = msg.readByte();
                    String sellText = msg.readString();
                    if (sellResult == 1) {
                        byte index5 = msg.readByte();
                        if (index5 < 1 || index5 > GameData.slots.length) {
                            throw new IOException();
                        }
                        GameData.slots[index5 - 1].amount = msg.readInt();
                    }
                    Dialog msgDialog = new Dialog(null, sellText);
                    display.showDialogWithTimeout(msgDialog, (short) 20);
                    return;
                }

                case 6011:
                    // Passed to the item screen only when it is on top; otherwise the message is
                    // ignored.
                    if (display.peekScreen() instanceof ItemOwnership) {
                        ItemOwnership itemOwnership = (ItemOwnership) display.peekScreen();
                        itemOwnership.handlePacket(msg);
                        return;
                    }
                    return;

                case 6012:
                    // A false flag carries only an error string; a true flag carries text, id,
                    // amount and type, which are stored statically whether or not a screen is
                    // ready.
                    if (!msg.readBoolean()) {
                        Dialog pendingError = new Dialog(null, msg.readString());
                        display.pushScreen(pendingError);
                        return;
                    }
                    ItemOwnership.pendingText = msg.readString();
                    ItemOwnership.pendingId = msg.readLong();
                    ItemOwnership.pendingAmount = msg.readShort();
                    ItemOwnership.pendingType = msg.readByte();
                    if (display.peekScreen() instanceof ItemOwnership) {
                        ItemOwnership pendingOwner = (ItemOwnership) display.peekScreen();
                        // The confirmation dialog is shown only when the top item screen is in
                        // mode 6; that screen is set as the dialog's callback so it handles the
                        // answer.
                        if (pendingOwner.mode == 6) {
                            Dialog pendingDialog = new Dialog(null, ItemOwnership.pendingText);
                            pendingDialog.setCallback(pendingOwner);
                            GameCanvas.getInstance().pushScreen(pendingDialog);
                        }
                        return;
                    }
                    return;

                case 7201: {
                    MailSendRequest mailScreen = new MailSendRequest();
                    ItemList mailListView = new ItemList("");
                    // The mail list is replaced on every list message; the read, take and delete
                    // cases below work on this same list and on the entry stored in selectedMail.
                    GameData.mailList = new ObjectList();
                    short mailCount = msg.readShort();
                    GameData.unreadCount = msg.readShort();
                    // Only a zero or negative unread count clears the badge; a positive count
                    // leaves the badge as it was.
                    if (GameData.unreadCount <= 0) {
                        GameState.hasMailBadge = false;
                    }
                    // Each mail record is an id, a reference id, a name, a read flag byte (0
                    // unread, 1 read as the later cases use it), a category byte, a label and an
                    // attachment flag byte.
                    for (short s = 0; s < mailCount; s++) {
                        MenuItem2 mailItem = new MenuItem2();
                        mailItem.id = msg.readLong();
                        mailItem.refId = msg.readLong();
                        mailItem.name = msg.readString();
                        mailItem.readFlag = msg.readByte();
                        mailItem.category = msg.readByte();
                        mailItem.label = msg.readString();
                        mailItem.hasAttachment = msg.readByte();
                        GameData.mailList.add(mailItem);
                    }
                    mailListView.setProvider(GameData.mailList);
                    // mailTotal fills the counter in the title, out of 50; the delete and return
                    // cases below keep it in step and rewrite the title.
                    GameData.mailTotal = msg.readByte();
                    // Counts of mails with attachments waiting, split by whether the mail has been
                    // read; read and delete move mails between these two counts.
                    MailSendRequest.pendingRead = msg.readByte();
                    MailSendRequest.pendingAttach = msg.readByte();
                    mailScreen.setContent(new StringBuffer().append("邮件列表（").append(GameData.mailTotal).append("/50）").toString(), mailListView);
                    mailScreen.setMode((byte) 5);
                    display.pushScreen(mailScreen);
                    return;
                }

                case 7202: {
                    byte readResult = msg.readByte();
                    // Result 1 pushes the read screen first and fills it afterwards from the
                    // message; result 0 shows the reason for 15; any other result shows nothing.
                    if (readResult == 1) {
                        MailSendRequest readScreen = new MailSendRequest();
                        readScreen.setMode((byte) 10);
                        display.pushScreen(readScreen);
                        if (GameData.selectedMail != null) {
                            // Opening an unread mail lowers the unread count and the badge; when
                            // it has an attachment and its category is not 2, it moves from the
                            // unread-attachment count to the read-attachment count.
                            if (GameData.selectedMail.readFlag == 0) {
                                GameData.unreadCount--;
                                GameState.mailBadge--;
                                if (GameData.selectedMail.hasAttachment == 1 && GameData.selectedMail.category != 2) {
                                    MailSendRequest.pendingAttach++;
                                    MailSendRequest.pendingRead--;
                                }
                            }
                            GameData.selectedMail.readFlag = 1;
                            GameState.mailInfo = new MailInfo();
                            // The record is coins, recipient, subject, body, then the attachment
                            // count stored on the list entry's amount.
                            GameState.mailInfo.coins = msg.readInt();
                            GameState.mailInfo.recipient = msg.readString();
                            GameState.mailInfo.subject = msg.readString();
                            GameState.mailInfo.body = msg.readString();
                            GameData.selectedMail.amount = msg.readInt();
                            // A positive attachment count is followed by the attachment's label;
                            // only category 2 mail adds a price after it.
                            if (GameData.selectedMail.amount > 0) {
                                GameState.mailInfo.attachment = new MenuItem2();
                                GameState.mailInfo.attachment.label = msg.readString();
                                GameState.mailInfo.attachCount = (int) GameData.selectedMail.amount;
                                if (GameData.selectedMail.category == 2) {
                                    GameState.mailInfo.price = msg.readInt();
                                }
                            }
                            GameState.mailInfo.expiry = msg.readString();
                            // The unread count never stays negative: it is clamped to zero and the
                            // badge is cleared.
                            if (GameData.unreadCount <= 0) {
                                GameData.unreadCount = 0;
                                GameState.hasMailBadge = false;
                            }
                            // The list row is rewritten as the subject followed by the expiry
                            // text.
                            GameData.selectedMail.label = new StringBuffer().append(GameState.mailInfo.subject).append(" ")
                                    .append(GameState.mailInfo.expiry).toString();
                        }
                        readScreen.setContent("阅读邮件", GameState.mailInfo.buildSendText());
                        readScreen.setSelectable(false);
                        return;
                    }
                    if (readResult == 0) {
                        Dialog readError = new Dialog(null, msg.readString());
                        display.showDialogWithTimeout(readError, (short) 15);
                        return;
                    }
                    return;
                }

                case 7203: {
                    // Taking the attachment changes the category: 2 becomes 3; 1 stays 1 with one
                    // fewer waiting attachment and one more counted mail; any other category
                    // becomes 3 with one fewer waiting attachment.
                    byte takeResult = msg.readByte();
                    String takeText;
                    if (takeResult == 1) {
                        if (GameData.selectedMail.category == 2) {
                            GameData.selectedMail.category = 3;
                        } else if (GameData.selectedMail.category == 1) {
                            MailSendRequest.pendingAttach--;
                            GameData.mailTotal++;
                            GameData.selectedMail.category = 1;
                        } else {
                            MailSendRequest.pendingAttach--;
                            GameData.selectedMail.category = 3;
                        }
                        // All attachment and money fields are zeroed, so rebuilding the read view
                        // shows the mail without its attachment.
                        GameState.mailInfo.attachment = null;
                        GameState.mailInfo.coins = 0;
                        GameState.mailInfo.price = 0;
                        GameState.mailInfo.attachCount = 0;
                        GameData.selectedMail.amount = 0;
                        GameData.selectedMail.hasAttachment = 0;
                        takeText = "提取成功！附件已经放入背包！";
                        Screen takeScreen = (Screen) display.peekScreen();
                        // The open read view is refreshed only when a send/read screen is on top.
                        if (takeScreen instanceof MailSendRequest) {
                            MailSendRequest takeInfo = (MailSendRequest) takeScreen;
                            takeInfo.setContent("阅读邮件", GameState.mailInfo.buildSendText());
                        }
                    } else {
                        takeText = msg.readString();
                    }
                    Dialog takeDialog = new Dialog(null, takeText);
                    display.showDialogWithTimeout(takeDialog, (short) 15);
                    return;
                }

                case 7204: {
                    String deleteText;
                    // On success a long selector follows: -1 removes every mail not in category 2,
                    // -2 every read mail, -3 every mail without an attachment, -4 every read mail
                    // without an attachment, and -2 to -4 also leave category 2 alone. Any other
                    // value removes only selectedMail.
                    if (msg.readByte() == 1) {
                        long unitId = msg.readLong();
                        if (unitId == -1L) {
                            Screen screen9 = (Screen) display.peekScreen();
                            if (screen9 instanceof MailSendRequest) {
                                MailSendRequest info6 = (MailSendRequest) screen9;
                                // The list is walked from the end, so removing an entry never
                                // shifts an entry still waiting to be checked; with 3 mails the
                                // indexes visited are 2, 1, 0.
                                for (int j = GameData.mailList.size(); --j >= 0; ) {
                                    MenuItem2 mailItem = (MenuItem2) GameData.mailList.get(j);
                                    if (mailItem.category != 2) {
                                        GameData.mailList.remove(mailItem);
                                        // After each removal the cursor is pulled back to the last
                                        // remaining row when it points past the end.
                                        if (info6.getCursor() >= GameData.mailList.size()) {
                                            info6.setCursor(GameData.mailList.size() - 1);
                                        }
                                        // Removing an unread mail lowers the unread count and the
                                        // badge together.
                                        if (mailItem.readFlag == 0) {
                                            GameData.unreadCount--;
                                            GameState.mailBadge--;
                                        }
                                        // Category 1 mail is not counted in mailTotal, so only
                                        // other categories lower it; the same rule holds in every
                                        // branch of this case.
                                        if (mailItem.category != 1) {
                                            GameData.mailTotal--;
                                        }
                                        // Both waiting-attachment counts are reset on every
                                        // removal in this branch rather than adjusted.
                                        MailSendRequest.pendingAttach = 0;
                                        MailSendRequest.pendingRead = 0;
                                        if (GameData.unreadCount <= 0) {
                                            GameData.unreadCount = 0;
                                            GameState.mailBadge = 0;
                                            GameState.hasMailBadge = false;
                                        }
                                    }
                                }
                                info6.setTitle(new StringBuffer().append("邮件列表（").append(GameData.mailTotal).append("/50）").toString());
                            }
                        } else if (unitId == -2L) {
                            Screen screen7 = (Screen) display.peekScreen();
                            if (screen7 instanceof MailSendRequest) {
                                MailSendRequest info4 = (MailSendRequest) screen7;
                                for (int k = GameData.mailList.size(); --k >= 0; ) {
                                    MenuItem2 mailItem2 = (MenuItem2) GameData.mailList.get(k);
                                    // Only read mail outside category 2 is removed; a removed
                                    // counted mail with an attachment also lowers the
                                    // read-attachment count.
                                    if (mailItem2.readFlag == 1 && mailItem2.category != 2) {
                                        GameData.mailList.remove(mailItem2);
                                        if (mailItem2.category != 1) {
                                            GameData.mailTotal--;
                                            if (mailItem2.hasAttachment == 1) {
                                                MailSendRequest.pendingAttach--;
                                            }
                                        }
                                    }
                                }
                                info4.setTitle(new StringBuffer().append("邮件列表（").append(GameData.mailTotal).append("/50）").toString());
                                if (info4.getCursor() >= GameData.mailList.size()) {
                                    info4.setCursor(GameData.mailList.size() - 1);
                                }
                            }
                        } else if (unitId == -3L) {
                            Screen screen8 = (Screen) display.peekScreen();
                            if (screen8 instanceof MailSendRequest) {
                                MailSendRequest info5 = (MailSendRequest) screen8;
                                for (int m = GameData.mailList.size(); --m >= 0; ) {
                                    MenuItem2 mailItem3 = (MenuItem2) GameData.mailList.get(m);
                                    // Mail with any attachment flag, or in category 2, is skipped;
                                    // only mail without an attachment is removed here.
                                    if (mailItem3.hasAttachment != 0 || mailItem3.category == 2) {
                                        continue;
                                    }
                                    GameData.mailList.remove(mailItem3);
                                    if (mailItem3.readFlag == 0) {
                                        GameData.unreadCount--;
                                        GameState.mailBadge--;
                                        if (GameData.unreadCount <= 0) {
                                            GameData.unreadCount = 0;
                                            GameState.mailBadge = 0;
                                            GameState.hasMailBadge = false;
                                        }
                                    }
                                    if (mailItem3.category != 1) {
                                        GameData.mailTotal--;
                                    }
                                }
                                info5.setTitle(new StringBuffer().append("邮件列表（").append(GameData.mailTotal).append("/50）").toString());
                                if (info5.getCursor() >= GameData.mailList.size()) {
                                    info5.setCursor(GameData.mailList.size() - 1);
                                }
                            }
                        } else if (unitId == -4L) {
                            Screen screen6 = (Screen) display.peekScreen();
                            if (screen6 instanceof MailSendRequest) {
                                MailSendRequest info3 = (MailSendRequest) screen6;
                                for (int n = GameData.mailList.size(); --n >= 0; ) {
                                    MenuItem2 mailItem4 = (MenuItem2) GameData.mailList.get(n);
                                    // All three conditions must hold: no attachment, not category
                                    // 2 and already read.
                                    if (mailItem4.hasAttachment == 0 && mailItem4.category != 2 && mailItem4.readFlag == 1) {
                                        GameData.mailList.remove(mailItem4);
                                        if (mailItem4.category != 1) {
                                            GameData.mailTotal--;
                                        }
                                    }
                                }
                                info3.setTitle(new StringBuffer().append("邮件列表（").append(GameData.mailTotal).append("/50）").toString());
                                if (info3.getCursor() >= GameData.mailList.size()) {
                                    info3.setCursor(GameData.mailList.size() - 1);
                                }
                            }
                        } else {
                            Screen screen5 = (Screen) display.peekScreen();
                            if (screen5 instanceof MailSendRequest) {
                                MailSendRequest info2 = (MailSendRequest) screen5;
                                // Without a list or a selected mail nothing is removed, but the
                                // title is still rewritten.
                                if (GameData.mailList != null && GameData.selectedMail != null) {
                                    GameData.mailList.remove(GameData.selectedMail);
                                    if (GameData.selectedMail.category != 1) {
                                        GameData.mailTotal--;
                                    }
                                    // The removed mail's attachment is taken off the count that
                                    // matches its read flag: the read-attachment count when read,
                                    // the unread one otherwise.
                                    if (GameData.selectedMail.hasAttachment == 1) {
                                        if (GameData.selectedMail.readFlag == 1) {
                                            MailSendRequest.pendingAttach--;
                                        } else {
                                            MailSendRequest.pendingRead--;
                                        }
                                    }
                                    if (GameData.selectedMail.readFlag == 0) {
                                        GameData.unreadCount--;
                                        GameState.mailBadge--;
                                        if (GameData.unreadCount <= 0) {
                                            GameData.unreadCount = 0;
                                            GameState.mailBadge = 0;
                                            GameState.hasMailBadge = false;
                                        }
                                    }
                                }
                                info2.setTitle(new StringBuffer().append("邮件列表（").append(GameData.mailTotal).append("/50）").toString());
                                // Mode 10 is the read view, so deleting from inside it pops back
                                // to the list; from the list the cursor is clamped instead.
                                if (info2.mode == 10) {
                                    display.popTop();
                                } else if (info2.getCursor() >= GameData.mailList.size()) {
                                    info2.setCursor(GameData.mailList.size() - 1);
                                }
                            }
                        }
                        deleteText = "删除成功!";
                    } else {
                        deleteText = msg.readString();
                    }
                    Dialog deleteDialog = new Dialog(null, deleteText);
                    display.showDialogWithTimeout(deleteDialog, (short) 15);
                    return;
                }

                case 7205: {
                    // On success no text follows and a fixed confirmation is shown; on failure the
                    // reason string replaces it.
                    byte sendResult = msg.readByte();
                    String sendText = "邮件已发送!";
                    if (sendResult == 1) {
                        // The screens above the composing screens are removed: from index 1 when
                        // the second screen is a form screen, otherwise from index 2.
                        if (display.screenAt(1) instanceof GameFormScreen) {
                            display.popScreensFrom(1, true);
                        } else {
                            display.popScreensFrom(2, true);
                        }
                    } else {
                        sendText = msg.readString();
                    }
                    Dialog sendDialog = new Dialog(null, sendText);
                    display.showDialogWithTimeout(sendDialog, (short) 20);
                    return;
                }

                case 7206: {
                    // Shown under a fixed heading for attachment details; the body is the string
                    // from the message.
                    Dialog attachDialog = new Dialog("附件详细介绍：", msg.readString());
                    display.pushScreen(attachDialog);
                    return;
                }

                case 7207: {
                    String returnText;
                    if (msg.readByte() == 1) {
                        Screen returnScreen = (Screen) display.peekScreen();
                        if (returnScreen instanceof MailSendRequest) {
                            MailSendRequest returnInfo = (MailSendRequest) returnScreen;
                            // A returned mail is removed from the list and mailTotal is lowered
                            // regardless of its category.
                            if (GameData.mailList != null && GameData.selectedMail != null) {
                                GameData.mailList.remove(GameData.selectedMail);
                                GameData.mailTotal--;
                            }
                            // Returning from the read view pops it back to the list.
                            if (returnInfo.mode == 10) {
                                display.popTop();
                            }
                        }
                        returnText = "成功退回!";
                    } else {
                        returnText = msg.readString();
                    }
                    MessageBox.show(null, returnText, (byte) 15);
                    return;
                }

                case 7208:
                    // The badge flag is set and the count replaced with the value from the
                    // message; nothing else is updated.
                    GameState.hasMailBadge = true;
                    GameState.mailBadge = msg.readShort();
                    return;

                case 7252: {
                    if (msg.readByte() == 1) {
                        // The abandon is applied in the task manager before the fixed success
                        // dialog is pushed.
                        TaskManager.getInstance().abandon();
                        Dialog questDialog = new Dialog(null, "成功放弃任务！");
                        display.pushScreen(questDialog);
                        return;
                    }
                    Dialog questError = new Dialog(null, msg.readString());
                    display.pushScreen(questError);
                    return;
                }

                case 7254: {
                    // The task list is cleared in place when it exists, so anything already
                    // holding it sees the new entries.
                    if (GameData.taskList == null) {
                        GameData.taskList = new ObjectList();
                    } else {
                        GameData.taskList.clear();
                    }
                    byte taskCount = msg.readByte();
                    for (int i2 = 0; i2 < taskCount; i2++) {
                        MenuItem2 taskItem = new MenuItem2();
                        taskItem.id = msg.readLong();
                        taskItem.level = msg.readByte();
                        taskItem.label = msg.readString();
                        taskItem.subText = msg.readString();
                        byte stepCount = msg.readByte();
                        // Names and aux values get one extra slot for an appended abandon entry
                        // with aux 111; ids, values and data keep exactly the step count. With 2
                        // steps the name array has length 3 and the id array length 2.
                        taskItem.stepNames = new String[stepCount + 1];
                        taskItem.stepAux = new int[stepCount + 1];
                        taskItem.stepIds = new long[stepCount];
                        taskItem.stepValues = new int[stepCount];
                        taskItem.stepData = new int[stepCount];
                        for (int i3 = 0; i3 < stepCount; i3++) {
                            taskItem.stepNames[i3] = msg.readString();
                            taskItem.stepIds[i3] = msg.readLong();
                            taskItem.stepValues[i3] = msg.readInt();
                            taskItem.stepData[i3] = msg.readInt();
                        }
                        taskItem.stepNames[stepCount] = "放弃任务";
                        taskItem.stepAux[stepCount] = 111;
                        GameData.taskList.add(taskItem);
                    }
                    display.pushScreen(TaskManager.getInstance());
                    return;
                }

                case 7255: {
                    // Three tab lists: index 0 receives every entry, index 1 also gets category 2
                    // and index 2 also gets category 3; other categories appear only in the first
                    // tab.
                    ObjectList[] sortedTasks = new ObjectList[3];
                    for (int k = 0; k < sortedTasks.length; k++) {
                        sortedTasks[k] = new ObjectList();
                    }
                    short poolCount = msg.readShort();
                    for (int k = 0; k < poolCount; k++) {
                        MenuItem2 poolItem = new MenuItem2();
                        poolItem.category = msg.readByte();
                        switch (poolItem.category) {
                            case 2:
                                sortedTasks[1].add(poolItem);
                                break;
                            case 3:
                                sortedTasks[2].add(poolItem);
                                break;
                            default:
                                break;
                        }
                        // The entry is added before its label and steps are read; the lists hold
                        // the same object, so every tab sees the fields filled below.
                        sortedTasks[0].add(poolItem);
                        poolItem.label = msg.readString();
                        byte stepCount2 = msg.readByte();
                        poolItem.stepNames = new String[stepCount2 + 1];
                        poolItem.stepAux = new int[stepCount2 + 1];
                        poolItem.stepTypes = new byte[stepCount2];
                        poolItem.stepIds = new long[stepCount2];
                        poolItem.stepValues = new int[stepCount2];
                        poolItem.stepData = new int[stepCount2];
                        for (int k2 = 0; k2 < stepCount2; k2++) {
                            poolItem.stepTypes[k2] = msg.readByte();
                            poolItem.stepNames[k2] = msg.readString();
                            // The step type decides its fields: type 1 reads long, int, int; type
                            // 2 only a long; type 3 a byte into the value, then an int, then a
                            // long; any other type reads nothing after its name.
                            switch (poolItem.stepTypes[k2]) {
                                case 1:
                                    poolItem.stepIds[k2] = msg.readLong();
                                    poolItem.stepValues[k2] = msg.readInt();
                                    poolItem.stepData[k2] = msg.readInt();
                                    break;
                                case 2:
                                    poolItem.stepIds[k2] = msg.readLong();
                                    break;
                                case 3:
                                    poolItem.stepValues[k2] = msg.readByte();
                                    poolItem.stepData[k2] = msg.readInt();
                                    poolItem.stepIds[k2] = msg.readLong();
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Each entry ends with an extra step named by a fixed back text with aux
                        // -1, in the slot reserved by the extra array length.
                        poolItem.stepNames[stepCount2] = "返回";
                        poolItem.stepAux[stepCount2] = -1;
                    }
                    ItemList[] taskTabs = new ItemList[3];
                    taskTabs[0] = new ItemList("推荐");
                    taskTabs[1] = new ItemList("日常");
                    taskTabs[2] = new ItemList("任务");
                    for (int l = 0; l < taskTabs.length; l++) {
                        taskTabs[l].setProvider(sortedTasks[l]);
                    }
                    // Mode 17 item screen with the three tabs in the order they were filled.
                    ItemOwnership taskOwner = new ItemOwnership(17);
                    taskOwner.setTabs(taskTabs);
                    display.pushScreen(taskOwner);
                    return;
                }

                case 7256:
                    // Replaces the hint setting with the flag from the message.
                    GameState.hintEnabled = msg.readBoolean();
                    return;

                case 7257:
                case 7258: {
                    // Both ids carry a single string shown in a plain dialog.
                    Dialog hintDialog = new Dialog(null, msg.readString());
                    display.pushScreen(hintDialog);
                    return;
                }

                case 7316: {
                    byte exitCode = msg.readByte();
                    // A negative code is an error followed by a text; zero or more is stored in
                    // stateA, which 3019 sends back with the enter-game request.
                    if (exitCode < 0) {
                        Dialog exitDialog2 = new Dialog(null, msg.readString());
                        display.pushScreen(exitDialog2);
                        return;
                    }
                    GameConfig.stateA = exitCode;
                    // Only code zero also switches the display to state 0; positive codes are only
                    // stored.
                    if (exitCode == 0) {
                        display.setState((byte) 0);
                        return;
                    }
                    return;
                }

                case 7402:
                    if (msg.readByte() == 1) {
                        // Success sets guild status 3 and puts the text in the chat area with the
                        // same kind and colour arguments used for the team messages below.
                        GameData.guildStatus = 3;
                        display.addMessage(msg.readString(), 1, (byte) 2);
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7403:
                    if (msg.readByte() == 1) {
                        GameData.getInstance();
                        // Success closes the member list screen (mode 8) when present: with status
                        // 3 only the top screen is checked, otherwise the screen second from the
                        // top is checked as well. Status is then reset to 0 and the text shown.
                        if (GameData.guildStatus == 3 && display.peekScreen() instanceof MailSendRequest) {
                            MailSendRequest sendInfo2 = (MailSendRequest) display.peekScreen();
                            if (sendInfo2.mode == 8) {
                                display.popTop();
                            }
                        } else {
                            GameData.getInstance();
                            if (GameData.guildStatus != 3) {
                                if (display.peekScreen() instanceof MailSendRequest) {
                                    MailSendRequest sendInfo3 = (MailSendRequest) display.peekScreen();
                                    if (sendInfo3.mode == 8) {
                                        display.popTop();
                                    }
                                } else if (display.screenCount() >= 2
                                        && display.screenAt(display.screenCount() - 2) instanceof MailSendRequest) {
                                    MailSendRequest backSendInfo = (MailSendRequest) display.screenAt(display.screenCount() - 2);
                                    if (backSendInfo.mode == 8) {
                                        // Used when the member list is second from the top, so it
                                        // is removed together with the screen above it.
                                        display.popScreensFrom(1, true);
                                    }
                                }
                            }
                        }
                        GameData.getInstance();
                        GameData.guildStatus = 0;
                        GameData.getInstance();
                        MessageBox.show(null, msg.readString(), (byte) 15);
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7404:
                    // Success asks for confirmation with codes -28 and -29 and a timeout value of
                    // 450; failure shows the reason.
                    if (msg.readByte() == 1) {
                        String transferMsg = msg.readString();
                        Dialog transferDialog = new Dialog(null, transferMsg);
                        MenuItem2 tCancel = new MenuItem2();
                        MenuItem2 tOk = new MenuItem2();
                        tCancel.label = "";
                        tCancel.code = -28;
                        tOk.label = "";
                        tOk.code = -29;
                        transferDialog.setSoftKeys(tCancel, tOk);
                        transferDialog.activate((byte) 5);
                        GameCanvas.getInstance().showDialogWithTimeout(transferDialog, (short) 450);
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7405:
                    // Result 0 carries only a reason; any other result carries the new guild
                    // status byte before its text.
                    if (msg.readByte() == 0) {
                        MessageBox.show(null, msg.readString(), (byte) 15);
                        return;
                    }
                    GameData.guildStatus = msg.readByte();
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7407:
                    if (msg.readByte() == 1) {
                        long memberId = msg.readLong();
                        GameData.getInstance();
                        // When the kicked id is the player, the member list screen is closed as in
                        // 7403 and guild status returns to 0, and the message quotes the stored
                        // guild name.
                        if (memberId == GameData.getPlayerId()) {
                            if (display.peekScreen() instanceof MailSendRequest) {
                                MailSendRequest sendInfo4 = (MailSendRequest) display.peekScreen();
                                if (sendInfo4.mode == 8) {
                                    display.popTop();
                                }
                            } else if (display.screenCount() >= 2
                                    && display.screenAt(display.screenCount() - 2) instanceof MailSendRequest) {
                                MailSendRequest backSendInfo2 = (MailSendRequest) display.screenAt(display.screenCount() - 2);
                                if (backSendInfo2.mode == 8) {
                                    display.popScreensFrom(1, true);
                                }
                            }
                            GameData.getInstance();
                            GameData.guildStatus = 0;
                            GameData.getInstance();
                            MessageBox.show(null, new StringBuffer().append("你已被踢出[").append(GameData.guildName).append("]公会").toString(), (byte) 15);
                            return;
                        }
                        // When the kicked member is the one selected on the list screen, that
                        // object is removed from the member list directly.
                        if (MailSendRequest.selectedMember != null && memberId == MailSendRequest.selectedMember.id) {
                            if (GameData.getInstance().guildMembers != null && GameData.getInstance().guildMembers.size() > 0) {
                                GameData.getInstance().guildMembers.remove(MailSendRequest.selectedMember);
                                return;
                            }
                            return;
                        }
                        if (GameData.getInstance().guildMembers != null && GameData.getInstance().guildMembers.size() > 0) {
                            // Otherwise the member list is searched by id and the first match is
                            // removed; an id not in the list changes nothing.
                            for (int num2 = 0; num2 < GameData.getInstance().guildMembers.size(); num2++) {
                                MenuItem2 member3 = (MenuItem2) GameData.getInstance().guildMembers.get(num2);
                                if (member3.id == memberId) {
                                    GameData.getInstance().guildMembers.remove(member3);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7408:
                    if (msg.readByte() == 1) {
                        long memberId2 = msg.readLong();
                        // Success sets role 2 on the matching member and rebuilds its label so the
                        // list shows the new role prefix; the selected member is checked before
                        // searching the list.
                        if (MailSendRequest.selectedMember != null && memberId2 == MailSendRequest.selectedMember.id) {
                            MailSendRequest.selectedMember.role = 2;
                            MailSendRequest.selectedMember.label = buildMemberTitle(MailSendRequest.selectedMember);
                            MessageBox.show(null, "设置权限成功", (byte) 15);
                            return;
                        }
                        if (GameData.getInstance().guildMembers != null && GameData.getInstance().guildMembers.size() > 0) {
                            for (int num3 = 0; num3 < GameData.getInstance().guildMembers.size(); num3++) {
                                MenuItem2 member4 = (MenuItem2) GameData.getInstance().guildMembers.get(num3);
                                if (member4.id == memberId2) {
                                    member4.role = 2;
                                    member4.label = buildMemberTitle(member4);
                                    MessageBox.show(null, "设置权限成功", (byte) 15);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7409:
                    if (msg.readByte() == 1) {
                        long memberId3 = msg.readLong();
                        // Same lookup as 7408, but sets role 1 and shows the removal text.
                        if (MailSendRequest.selectedMember != null && memberId3 == MailSendRequest.selectedMember.id) {
                            MailSendRequest.selectedMember.role = 1;
                            MailSendRequest.selectedMember.label = buildMemberTitle(MailSendRequest.selectedMember);
                            MessageBox.show(null, "取消权限成功", (byte) 15);
                            return;
                        }
                        if (GameData.getInstance().guildMembers != null && GameData.getInstance().guildMembers.size() > 0) {
                            for (int num4 = 0; num4 < GameData.getInstance().guildMembers.size(); num4++) {
                                MenuItem2 member5 = (MenuItem2) GameData.getInstance().guildMembers.get(num4);
                                if (member5.id == memberId3) {
                                    member5.role = 1;
                                    member5.label = buildMemberTitle(member5);
                                    MessageBox.show(null, "取消权限成功", (byte) 15);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7410: {
                    MailSendRequest gInfo = new MailSendRequest();
                    // The details arrive as one string shown on a new MailSendRequest screen.
                    gInfo.setContent("公会详情", msg.readString());
                    display.pushScreen(gInfo);
                    return;
                }

                case 7411: {
                    // The member list is cleared in place when it exists, so a list screen already
                    // bound to it shows the new content.
                    if (GameData.getInstance().guildMembers != null) {
                        GameData.getInstance().guildMembers.clear();
                    } else {
                        GameData.getInstance().guildMembers = new ObjectList();
                    }
                    // Members come first, then applicants, with identical records; isMember tells
                    // them apart and both go into the same list.
                    byte memberCount = msg.readByte();
                    MenuItem2 memberItem2 = null;
                    for (int j2 = 0; j2 < memberCount; j2++) {
                        memberItem2 = new MenuItem2();
                        memberItem2.id = msg.readLong();
                        memberItem2.name = msg.readString();
                        memberItem2.male = msg.readByte() == 1;
                        memberItem2.level = msg.readInt();
                        memberItem2.jobId = msg.readByte();
                        memberItem2.role = msg.readByte();
                        memberItem2.isMember = true;
                        // Labels are built right after each record is read, so role, gender and
                        // job are already set.
                        memberItem2.label = buildMemberTitle(memberItem2);
                        GameData.getInstance().guildMembers.add(memberItem2);
                    }
                    byte waitingCount = msg.readByte();
                    for (int j2 = 0; j2 < waitingCount; j2++) {
                        memberItem2 = new MenuItem2();
                        memberItem2.id = msg.readLong();
                        memberItem2.name = msg.readString();
                        memberItem2.male = msg.readByte() == 1;
                        memberItem2.level = msg.readInt();
                        memberItem2.jobId = msg.readByte();
                        memberItem2.role = msg.readByte();
                        memberItem2.isMember = false;
                        memberItem2.label = buildMemberTitle(memberItem2);
                        GameData.getInstance().guildMembers.add(memberItem2);
                    }
                    ItemList mList = new ItemList(null);
                    mList.setProvider(GameData.getInstance().guildMembers);
                    MailSendRequest mInfo = new MailSendRequest();
                    // Mode 8 is the member list mode that the kick, leave and status cases above
                    // look for when closing it.
                    mInfo.setMode((byte) 8);
                    mInfo.setContent("公会列表", mList);
                    display.pushScreen(mInfo);
                    return;
                }

                case 7413: {
                    ObjectList rankList = new ObjectList();
                    GameData.getInstance();
                    // A leading long is read only to advance; each entry's rank is its 1-based
                    // position.
                    msg.readLong();
                    int rCount = msg.readInt();
                    for (int k5 = 0; k5 < rCount; k5++) {
                        MenuItem2 rankItem = new MenuItem2();
                        rankItem.rank = k5 + 1;
                        rankItem.id = msg.readLong();
                        rankItem.label = msg.readString();
                        rankItem.level = msg.readInt();
                        rankList.add(rankItem);
                    }
                    ItemList mList4 = new ItemList(null);
                    mList4.setProvider(rankList);
                    MailSendRequest mInfo4 = new MailSendRequest();
                    mInfo4.setMode((byte) 17);
                    mInfo4.setContent("公会排行榜", mList4);
                    display.pushScreen(mInfo4);
                    return;
                }

                case 7415:
                    // Success asks for confirmation with codes -26 and -27 and a timeout value of
                    // 450; failure shows the reason.
                    if (msg.readByte() == 1) {
                        String auctionMsg = msg.readString();
                        Dialog auctionDialog = new Dialog(null, auctionMsg);
                        MenuItem2 aCancel = new MenuItem2();
                        MenuItem2 aOk = new MenuItem2();
                        aCancel.label = "";
                        aCancel.code = -26;
                        aOk.label = "";
                        aOk.code = -27;
                        auctionDialog.setSoftKeys(aCancel, aOk);
                        auctionDialog.activate((byte) 5);
                        GameCanvas.getInstance().showDialogWithTimeout(auctionDialog, (short) 450);
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7416:
                    if (msg.readByte() == 0) {
                        MessageBox.show(null, msg.readString(), (byte) 15);
                        return;
                    }
                    GameData.guildStatus = msg.readByte();
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7417:
                    if (msg.readByte() == 1) {
                        // Success closes the member list the same way as 7407 does for the player,
                        // resets guild status to 0 and quotes the stored guild name.
                        if (display.peekScreen() instanceof MailSendRequest) {
                            MailSendRequest leaveInfo = (MailSendRequest) display.peekScreen();
                            if (leaveInfo.mode == 8) {
                                display.popTop();
                            }
                        } else if (display.screenCount() >= 2
                                && display.screenAt(display.screenCount() - 2) instanceof MailSendRequest) {
                            MailSendRequest backLeaveInfo = (MailSendRequest) display.screenAt(display.screenCount() - 2);
                            if (backLeaveInfo.mode == 8) {
                                display.popScreensFrom(1, true);
                            }
                        }
                        GameData.getInstance();
                        GameData.guildStatus = 0;
                        GameData.getInstance();
                        MessageBox.show(null, new StringBuffer().append("已成功的退出了[").append(GameData.guildName).append("]公会").toString(), (byte) 15);
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7418: {
                    ObjectList contributionList = new ObjectList();
                    // Each record is id, name text (kept in subText), gender, level, job, role and
                    // contribution amount; the label is built by buildMemberDetail.
                    int contributionCount = msg.readInt();
                    for (int i = 0; i < contributionCount; i++) {
                        MenuItem2 contributor = new MenuItem2();
                        contributor.id = msg.readLong();
                        contributor.rank = i + 1;
                        contributor.subText = msg.readString();
                        contributor.male = msg.readByte() == 1;
                        contributor.level = msg.readInt();
                        contributor.jobId = msg.readByte();
                        contributor.role = msg.readByte();
                        contributor.amount = msg.readInt();
                        contributor.label = buildMemberDetail(contributor);
                        contributionList.add(contributor);
                    }
                    ItemList contributionView = new ItemList(null);
                    contributionView.setProvider(contributionList);
                    MailSendRequest contributionInfo = new MailSendRequest();
                    // Mode 18 contribution list screen.
                    contributionInfo.setMode((byte) 18);
                    contributionInfo.setContent("公会成长贡献", contributionView);
                    display.pushScreen(contributionInfo);
                    return;
                }

                case 7419: {
                    // The mode, page index and total count come first for both layouts: mode 0
                    // builds a new relations screen with three lists, mode 1 refills only the
                    // first list of the item screen on top, and any other mode reads nothing more.
                    byte listMode = msg.readByte();
                    byte pageIndex = msg.readByte();
                    short totalCount = msg.readShort();
                    if (listMode == 0) {
                        // The screen is new, so its lists are usually still null; the null checks
                        // create them, and existing lists would be cleared instead.
                        ItemOwnership relationScreen = new ItemOwnership(21);
                        ItemList[] relationTabs = new ItemList[3];
                        if (relationScreen.allList == null) {
                            relationScreen.allList = new ObjectList();
                        } else {
                            relationScreen.allList.clear();
                        }
                        if (relationScreen.enemyList == null) {
                            relationScreen.enemyList = new ObjectList();
                        } else {
                            relationScreen.enemyList.clear();
                        }
                        if (relationScreen.allyList == null) {
                            relationScreen.allyList = new ObjectList();
                        } else {
                            relationScreen.allyList.clear();
                        }
                        relationScreen.totalCount = 0;
                        byte allCount = msg.readByte();
                        relationScreen.totalCount = totalCount;
                        relationScreen.pageIndex = pageIndex;
                        for (int i = 0; i < allCount; i++) {
                            MenuItem2 guildItem = new MenuItem2();
                            guildItem.id = msg.readLong();
                            guildItem.label = msg.readString();
                            guildItem.level = msg.readInt();
                            guildItem.position = msg.readByte();
                            relationScreen.allList.add(guildItem);
                        }
                        // On the wire allies come before enemies, while the tabs are ordered all,
                        // allies, enemies.
                        byte allyCount = msg.readByte();
                        for (int i = 0; i < allyCount; i++) {
                            MenuItem2 guildItem = new MenuItem2();
                            guildItem.id = msg.readLong();
                            guildItem.label = msg.readString();
                            guildItem.level = msg.readInt();
                            guildItem.position = msg.readByte();
                            relationScreen.allyList.add(guildItem);
                        }
                        byte enemyCount = msg.readByte();
                        for (int i = 0; i < enemyCount; i++) {
                            MenuItem2 guildItem = new MenuItem2();
                            guildItem.id = msg.readLong();
                            guildItem.label = msg.readString();
                            guildItem.level = msg.readInt();
                            guildItem.position = msg.readByte();
                            relationScreen.enemyList.add(guildItem);
                        }
                        relationTabs[0] = new ItemList("全部");
                        relationTabs[0].setProvider(relationScreen.allList);
                        relationTabs[1] = new ItemList("同盟");
                        relationTabs[1].setProvider(relationScreen.allyList);
                        relationTabs[2] = new ItemList("敌对");
                        relationTabs[2].setProvider(relationScreen.enemyList);
                        relationScreen.setTitle("公会关系管理");
                        relationScreen.setTabs(relationTabs);
                        display.pushScreen(relationScreen);
                        return;
                    }
                    // A page update is applied only when an item screen is on top; otherwise the
                    // rest of the message is left unread.
                    if (listMode == 1 && display.peekScreen() instanceof ItemOwnership) {
                        ItemOwnership relationScreen = (ItemOwnership) display.peekScreen();
                        if (relationScreen.allList == null) {
                            relationScreen.allList = new ObjectList();
                        } else {
                            relationScreen.allList.clear();
                        }
                        relationScreen.totalCount = totalCount;
                        relationScreen.pageIndex = pageIndex;
                        byte allCount = msg.readByte();
                        for (int i = 0; i < allCount; i++) {
                            MenuItem2 guildItem = new MenuItem2();
                            guildItem.id = msg.readLong();
                            guildItem.label = msg.readString();
                            guildItem.level = msg.readInt();
                            guildItem.position = msg.readByte();
                            relationScreen.allList.add(guildItem);
                        }
                        return;
                    }
                    return;
                }

                case 7420: {
                    byte relationResult = msg.readByte();
                    if (relationResult == 1) {
                        MenuItem2 relationItem = new MenuItem2();
                        relationItem.id = msg.readLong();
                        relationItem.label = msg.readString();
                        relationItem.level = msg.readInt();
                        relationItem.position = msg.readByte();
                        // The new relation goes to the item screen on top, or else to the one
                        // second from the top; the message text is read and shown only when one of
                        // them is found.
                        if (display.peekScreen() instanceof ItemOwnership) {
                            ItemOwnership relationScreen = (ItemOwnership) display.peekScreen();
                            relationScreen.addRelation(relationItem);
                            MessageBox.show(null, msg.readString(), (byte) 15);
                            return;
                        }
                        if (display.screenCount() >= 2 && display.screenAt(display.screenCount() - 2) instanceof ItemOwnership) {
                            ItemOwnership relationScreen = (ItemOwnership) display.screenAt(display.screenCount() - 2);
                            relationScreen.addRelation(relationItem);
                            MessageBox.show(null, msg.readString(), (byte) 15);
                        }
                        return;
                    }
                    // Result 0 shows a reason; any other value besides 1 shows nothing.
                    if (relationResult == 0) {
                        MessageBox.show(null, msg.readString(), (byte) 15);
                        return;
                    }
                    return;
                }

                case 7421:
                    if (msg.readByte() == 1) {
                        // The form screen is pushed before the auction values are set; the two
                        // ints and the string are read in argument order.
                        display.pushScreen(GameFormScreen.openScreen((byte) 16));
                        GameFormScreen.updateAuction(msg.readInt(), msg.readInt(), msg.readString());
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7422:
                    if (msg.readByte() == 1) {
                        ObjectList aList = new ObjectList();
                        int auctionCount = msg.readInt();
                        for (int m5 = 0; m5 < auctionCount; m5++) {
                            MenuItem2 aItem = new MenuItem2();
                            aItem.id = msg.readLong();
                            // Entries are tagged with letters from their position, (char)(index +
                            // 65), so the first is A and the third is C.
                            aItem.label = new StringBuffer().append(String.valueOf((char) (m5 + 65))).append("队       ").append(msg.readString()).toString();
                            aList.add(aItem);
                        }
                        ItemList mList5 = new ItemList(null);
                        mList5.setProvider(aList);
                        MailSendRequest mInfo5 = new MailSendRequest();
                        mInfo5.setMode((byte) 21);
                        mInfo5.setContent("公会战赛程预告", mList5);
                        display.pushScreen(mInfo5);
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 20);
                    return;

                case 7424:
                    // The text is set before the form screen opens, so form 14 can use it when it
                    // is created.
                    GameFormScreen.setPendingText(msg.readString());
                    GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte) 14));
                    return;

                case 7425:
                    // Success closes a form screen on top and shows the text with duration -1;
                    // failure shows the text as a tip on a form screen on top, and is left unread
                    // otherwise.
                    if (msg.readBoolean()) {
                        if (display.peekScreen() instanceof GameFormScreen) {
                            display.popTop();
                        }
                        MessageBox.show("", msg.readString(), (byte) -1);
                        return;
                    }
                    if (display.peekScreen() instanceof GameFormScreen) {
                        GameFormScreen fScreen = (GameFormScreen) display.peekScreen();
                        fScreen.showTip(msg.readString());
                        return;
                    }
                    return;

                case 7426:
                    // True shows the text as a bulletin screen in mode 23; false shows it in a
                    // message box.
                    if (msg.readBoolean()) {
                        MailSendRequest bulletin = new MailSendRequest();
                        bulletin.setContent("公告板", msg.readString());
                        bulletin.setMode((byte) 23);
                        display.pushScreen(bulletin);
                        return;
                    }
                    MessageBox.show("", msg.readString(), (byte) -1);
                    return;

                case 7427: {
                    // A new mode 38 screen with two tabs; allies are read before enemies, as in
                    // the relations message.
                    ItemOwnership diplomacyScreen = new ItemOwnership(38);
                    ItemList[] diplomacyTabs = new ItemList[2];
                    if (diplomacyScreen.enemyList == null) {
                        diplomacyScreen.enemyList = new ObjectList();
                    } else {
                        diplomacyScreen.enemyList.clear();
                    }
                    if (diplomacyScreen.allyList == null) {
                        diplomacyScreen.allyList = new ObjectList();
                    } else {
                        diplomacyScreen.allyList.clear();
                    }
                    byte allyCount = msg.readByte();
                    for (int i = 0; i < allyCount; i++) {
                        MenuItem2 guildItem = new MenuItem2();
                        guildItem.id = msg.readLong();
                        guildItem.label = msg.readString();
                        guildItem.level = msg.readInt();
                        guildItem.position = msg.readByte();
                        diplomacyScreen.allyList.add(guildItem);
                    }
                    byte enemyCount = msg.readByte();
                    for (int i = 0; i < enemyCount; i++) {
                        MenuItem2 guildItem = new MenuItem2();
                        guildItem.id = msg.readLong();
                        guildItem.label = msg.readString();
                        guildItem.level = msg.readInt();
                        guildItem.position = msg.readByte();
                        diplomacyScreen.enemyList.add(guildItem);
                    }
                    diplomacyTabs[0] = new ItemList("同盟");
                    diplomacyTabs[0].setProvider(diplomacyScreen.allyList);
                    diplomacyTabs[1] = new ItemList("敌对");
                    diplomacyTabs[1].setProvider(diplomacyScreen.enemyList);
                    diplomacyScreen.setTitle("公会外交");
                    diplomacyScreen.setTabs(diplomacyTabs);
                    display.pushScreen(diplomacyScreen);
                    return;
                }

                case 7428: {
                    String requestText = msg.readString();
                    MenuItem2 acceptItem = new MenuItem2();
                    MenuItem2 refuseItem = new MenuItem2();
                    // Both soft keys carry the same amount, reference id and flags, so either
                    // answer, -39 or -40, refers to the same request.
                    acceptItem.amount = msg.readLong();
                    acceptItem.refId = msg.readLong();
                    acceptItem.flags = msg.readByte();
                    refuseItem.amount = acceptItem.amount;
                    refuseItem.refId = acceptItem.refId;
                    refuseItem.flags = acceptItem.flags;
                    acceptItem.label = "";
                    acceptItem.code = -39;
                    refuseItem.label = "";
                    refuseItem.code = -40;
                    Dialog requestDialog = new Dialog(null, requestText);
                    requestDialog.setSoftKeys(acceptItem, refuseItem);
                    requestDialog.activate((byte) 5);
                    GameCanvas.getInstance().showDialogWithTimeout(requestDialog, (short) 450);
                    return;
                }

                case 7501: {
                    // Success marks the player as in a team and as its leader and posts a chat
                    // line; failure shows the reason.
                    if (msg.readByte() == 1) {
                        GameData.getInstance().inTeam = true;
                        GameData.getInstance().isTeamLeader = true;
                        display.addMessage("/C02您成功组建了队伍", 1, (byte) 2);
                        return;
                    }
                    Dialog teamDialog = new Dialog(null, msg.readString());
                    display.pushScreen(teamDialog);
                    return;
                }

                case 7502: {
                    // Only failure is shown, for a timeout of 15; success reads nothing more and
                    // changes nothing.
                    if (msg.readByte() != 1) {
                        Dialog rejectDialog = new Dialog(null, msg.readString());
                        display.showDialogWithTimeout(rejectDialog, (short) 15);
                        return;
                    }
                    return;
                }

                case 7503: {
                    // An invitation with accept code -2 and decline code -3, shown with a timeout
                    // value of 450.
                    Dialog inviteDialog = new Dialog(null, msg.readString());
                    MenuItem2 yesItem = new MenuItem2();
                    MenuItem2 noItem = new MenuItem2();
                    yesItem.label = "";
                    yesItem.code = -2;
                    noItem.label = "";
                    noItem.code = -3;
                    inviteDialog.setSoftKeys(yesItem, noItem);
                    inviteDialog.activate((byte) 5);
                    GameCanvas.getInstance().showDialogWithTimeout(inviteDialog, (short) 450);
                    return;
                }

                case 7504: {
                    // A true flag means a confirmation prompt with codes -41 and -42; false is
                    // followed by a result byte for the disband itself.
                    if (msg.readBoolean()) {
                        String disbandMsg = msg.readString();
                        Dialog disbandDialog = new Dialog(null, disbandMsg);
                        MenuItem2 dOk = new MenuItem2();
                        MenuItem2 dCancel = new MenuItem2();
                        dOk.label = "";
                        dOk.code = -41;
                        dCancel.label = "";
                        dCancel.code = -42;
                        disbandDialog.setSoftKeys(dOk, dCancel);
                        disbandDialog.activate((byte) 5);
                        GameCanvas.getInstance().showDialogWithTimeout(disbandDialog, (short) 450);
                        return;
                    }
                    if (msg.readByte() == 1) {
                        GameData.getInstance().inTeam = false;
                        GameData.getInstance().isTeamLeader = false;
                        GameData.getInstance().inviteOpen = false;
                        // Every member other than the player who is found on the map loses the
                        // party mark before the member list is cleared.
                        for (int i = 0; i < GameData.getInstance().teamMembers.size(); i++) {
                            long teamMemberId = ((MenuItem2) GameData.getInstance().teamMembers.get(i)).id;
                            GameData.getInstance();
                            if (teamMemberId != GameData.getPlayerId()) {
                                // The map object is looked up by kind 0 and the member's id and
                                // cast to RemotePlayer; a member not on the map is skipped.
                                RemotePlayer mapPlayer = (RemotePlayer) GameState.getInstance().find((byte) 0, teamMemberId);
                                if (mapPlayer != null) {
                                    mapPlayer.inParty = false;
                                }
                            }
                        }
                        GameData.getInstance().teamMembers.clear();
                        GameCanvas.getInstance().addMessage("/C02您解散了队伍", 1, (byte) 2);
                        return;
                    }
                    Dialog disbandError = new Dialog(null, msg.readString());
                    display.pushScreen(disbandError);
                    return;
                }

                case 7505: {
                    // Success opens the team to invitations; failure shows the reason for 15.
                    if (msg.readByte() == 1) {
                        GameData.getInstance().inviteOpen = true;
                        return;
                    }
                    Dialog openErrDialog = new Dialog(null, msg.readString());
                    GameCanvas.getInstance().showDialogWithTimeout(openErrDialog, (short) 15);
                    return;
                }

                case 7506: {
                    if (msg.readByte() == 1) {
                        // Success closes invitations only for a non-leader; a leader's flag is
                        // left as it was.
                        if (!GameData.getInstance().isTeamLeader) {
                            GameData.getInstance().inviteOpen = false;
                            return;
                        }
                        return;
                    }
                    Dialog closeErrDialog = new Dialog(null, msg.readString());
                    GameCanvas.getInstance().showDialogWithTimeout(closeErrDialog, (short) 15);
                    return;
                }

                case 7507: {
                    // The roster is cleared in place and refilled; a positive count marks the
                    // player as in a team.
                    if (GameData.getInstance().teamMembers != null) {
                        GameData.getInstance().teamMembers.clear();
                    } else {
                        GameData.getInstance().teamMembers = new ObjectList();
                    }
                    byte teamCount = msg.readByte();
                    if (teamCount > 0) {
                        GameData.getInstance().inTeam = true;
                    }
                    for (int i = 0; i < teamCount; i++) {
                        MenuItem2 teamItem = new MenuItem2();
                        teamItem.id = msg.readLong();
                        teamItem.label = msg.readString();
                        teamItem.state = msg.readByte();
                        // State 1 marks the leader, and the player becomes leader only when that
                        // leader's id is the player's own id.
                        if (teamItem.state == 1) {
                            long teamLeaderId = teamItem.id;
                            GameData.getInstance();
                            if (teamLeaderId == GameData.getPlayerId()) {
                                GameData.getInstance().isTeamLeader = true;
                            }
                        }
                        GameData.getInstance().teamMembers.add(teamItem);
                    }
                    return;
                }

                case 7508: {
                    if (msg.readByte() == 1) {
                        // Success clears team membership and the invite flag, empties the roster
                        // and posts a chat line; failure shows the reason for 20.
                        GameData.getInstance().inTeam = false;
                        GameData.getInstance().inviteOpen = false;
                        GameData.getInstance().teamMembers.clear();
                        display.addMessage("/C02你已成功的离开队伍", 1, (byte) 2);
                        return;
                    }
                    Dialog leaveErrDialog = new Dialog(null, msg.readString());
                    GameCanvas.getInstance().showDialogWithTimeout(leaveErrDialog, (short) 20);
                    return;
                }

                case 7510:
                    // No payload: the team was disbanded by others, so the same state as a
                    // successful leave is cleared and a chat line posted.
                    GameData.getInstance().teamMembers.clear();
                    GameData.getInstance().inTeam = false;
                    GameData.getInstance().inviteOpen = false;
                    display.addMessage("/C02您所在的队伍被解散了", 1, (byte) 2);
                    return;

                case 7511: {
                    byte actKind = msg.readByte();
                    String actText = msg.readString();
                    // Kind byte, text, then a second byte; the call arguments are evaluated in
                    // that order, so the second byte is read last.
                    display.addMessage(actText, actKind, msg.readByte());
                    return;
                }

                case 7513:
                    // Success asks whether to join with codes -24 and -25 and a timeout value of
                    // 450; failure shows the reason.
                    if (msg.readByte() == 1) {
                        String guildInviteMsg = msg.readString();
                        Dialog guildInviteDialog = new Dialog(null, guildInviteMsg);
                        MenuItem2 gInviteOk = new MenuItem2();
                        MenuItem2 gInviteNo = new MenuItem2();
                        gInviteOk.label = "";
                        gInviteOk.code = -24;
                        gInviteNo.label = "";
                        gInviteNo.code = -25;
                        guildInviteDialog.setSoftKeys(gInviteOk, gInviteNo);
                        guildInviteDialog.activate((byte) 5);
                        GameCanvas.getInstance().showDialogWithTimeout(guildInviteDialog, (short) 450);
                        return;
                    }
                    MessageBox.show(null, msg.readString(), (byte) 15);
                    return;

                case 7514:
                    // Only failure is shown; success reads nothing more.
                    if (msg.readByte() != 1) {
                        Dialog gTransErrDialog = new Dialog(null, msg.readString());
                        display.showDialogWithTimeout(gTransErrDialog, (short) 15);
                        return;
                    }
                    return;

                case 9023: {
                    // Same record layout as the title table in 3019, kind byte then text, stored
                    // in a separate array.
                    GameData.extraTitles = new MenuItem2[msg.readByte()];
                    for (int i = 0; i < GameData.extraTitles.length; i++) {
                        GameData.extraTitles[i] = new MenuItem2();
                        GameData.extraTitles[i].kind = msg.readByte();
                        GameData.extraTitles[i].subText = msg.readString();
                    }
                    return;
                }

                default: {
                    // The fallback gets the id already read, since the message stream is past it.
                    fallbackHandler.handle(msg, opcode);
                    return;
                }
            }
        } catch (Exception e) {
            // Every exception from any case is absorbed here, so a malformed message never reaches
            // the caller; whatever was changed before the failure stays changed.
            return;
        }
    }

    /**
     * Reads an item record: type 0 updates the player's own item,
     * types 1 and 4 place the item into the lists of the given owner screen.
     */
    public static void applyItemUpdate(InputMessage msg, byte type, ItemOwnership owner) throws IOException {
        // Type 0 updates or creates the player's own item in the store; types 1 and 4 build a new
        // item and place it into the owner screen's lists; any other type reads nothing.
        switch (type) {
            case 0: {
                // The category byte is always read, but it is applied only to a newly created
                // item; an existing item keeps its stored category, and that stored category
                // decides which extra fields are read below.
                byte category = msg.readByte();
                long itemId = msg.readLong();
                // isNew marks a newly made item; it is added to the store only after all its
                // fields are read.
                boolean isNew = false;
                // Items are matched by the long id, so the same id always updates one stored
                // object.
                MenuItem2 item = GameData.getInstance().findItem(itemId);
                if (item == null) {
                    item = new MenuItem2();
                    item.id = itemId;
                    item.category = category;
                    isNew = true;
                }
                // The shared part of the record is label, amount, flags, position, code, an extra
                // int and an image id turned into an image path.
                item.label = msg.readString();
                item.amount = msg.readShort();
                item.flags = msg.readByte();
                item.position = msg.readByte();
                item.code = msg.readInt();
                item.extraValue = msg.readInt();
                item.imageUrl = toImageUrl(msg.readString());
                // Categories 1 to 3 carry one extra byte; category 26 carries a sub type, an int
                // value, an extra byte and a job id; other categories end here.
                switch (item.category) {
                    case 1:
                    case 2:
                    case 3:
                        item.subKind = msg.readByte();
                        break;
                    case 26:
                        item.subType = msg.readByte();
                        item.value = msg.readInt();
                        item.extra = msg.readByte();
                        item.jobId = msg.readByte();
                        break;
                    default:
                        break;
                }
                // A new item joins the store only after all its fields are read, so the store
                // never holds a half-filled item.
                if (isNew) {
                    GameData.getInstance().addItem(item);
                }
                // An amount of zero or less drops the item from the store, even one that was added
                // just above.
                if (item.amount <= 0) {
                    GameData.getInstance().dropItem(item);
                    return;
                }
                if (item.amount < 0) {
                    item.amount = 32767;
                    return;
                }
                break;
            }
            case 1:
            case 4: {
                // A new object is built for every record, so placing it never changes an item
                // already held elsewhere.
                MenuItem2 item = new MenuItem2();
                item.category = msg.readByte();
                item.id = msg.readLong();
                item.label = msg.readString();
                item.amount = msg.readShort();
                item.flags = msg.readByte();
                item.position = msg.readByte();
                item.code = msg.readInt();
                item.extraValue = msg.readInt();
                item.imageUrl = toImageUrl(msg.readString());
                switch (item.category) {
                    case 1:
                    case 2:
                    case 3:
                        item.subKind = msg.readByte();
                        break;
                    case 26:
                        item.subType = msg.readByte();
                        item.value = msg.readInt();
                        item.extra = msg.readByte();
                        item.jobId = msg.readByte();
                        // Category 26 items go into the owned and bag lists of the owner screen;
                        // category 27 is read in full and not placed; every other category goes
                        // into the temporary and owned lists.
                        GameData.placeItem(item, owner.ownedList);
                        GameData.placeItem(item, owner.bagList);
                        return;
                    case 27:
                        return;
                    default:
                        break;
                }
                GameData.placeItem(item, owner.tempList);
                GameData.placeItem(item, owner.ownedList);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the reply id that makes handlePacket clear the waiting flag; the value is static and
     * stays in effect until the next call.
     */
    public static void setAwaitedReplyId(int opcode) {
        awaitedReplyId = opcode;
    }

    /**
     * Builds a display string for a guild member list item by combining
     * role, gender, job and name.
     */
    private static String buildMemberTitle(MenuItem2 member) {
        // The label is role prefix, gender tag, job tag, then name: role 3, 2 and 1 each have
        // their own prefix and any other role has none, so a role 2 male member gets the role-2
        // prefix, the male tag, his job in brackets and his name.
        StringBuffer sb = new StringBuffer();
        if (member.role == 3) {
            sb.append("(会长)");
        } else if (member.role == 2) {
            sb.append("(管理)");
        } else if (member.role == 1) {
            sb.append("(会员)");
        }
        if (member.male) {
            sb.append("[男]");
        } else {
            sb.append("[女]");
        }
        // The first job whose jobId matches adds its label in brackets; with no match no job tag
        // appears.
        for (int j = 0; j < GameData.jobs.length; j++) {
            if (GameData.jobs[j].jobId == member.jobId) {
                sb.append(new StringBuffer().append("[").append(GameData.jobs[j].label).append("]").toString());
                break;
            }
        }
        sb.append(member.name);
        return sb.toString();
    }

    /**
     * Builds a display string for a guild contribution entry: role prefix,
     * job tag, sub-text and level.
     */
    private static String buildMemberDetail(MenuItem2 member) {
        // Unlike the member title there is no gender tag; the text after the job tag is subText,
        // followed by " LV" and the level, for example a level-30 member ends with " LV30".
        StringBuffer sb = new StringBuffer();
        if (member.role == 3) {
            sb.append("(会长)");
        } else if (member.role == 2) {
            sb.append("(管理)");
        } else if (member.role == 1) {
            sb.append("(会员)");
        }
        for (int j = 0; j < GameData.jobs.length; j++) {
            if (GameData.jobs[j].jobId == member.jobId) {
                sb.append(new StringBuffer().append("[").append(GameData.jobs[j].label).append("]").toString());
                break;
            }
        }
        sb.append(member.subText);
        sb.append(" LV");
        sb.append(member.level);
        return sb.toString();
    }

    /**
     * Converts a raw image identifier into a relative URL path string,
     * or returns {@code null} if the identifier is empty.
     */
    public static String toImageUrl(String imgId) {
        // A null or empty id yields null instead of a path; any other id gets the /i/ prefix, so
        // "abc" becomes "/i/abc".
        if (imgId != null && !imgId.equals("")) {
            return new StringBuffer().append("/i/").append(imgId).toString();
        }
        return null;
    }
}
