/*
 * Drives one reusable MIDP form that the game rebuilds for each text-entry task: login,
 * registration, password change and recovery, mail, channel and private chat, name and guild
 * input, guild notices, auction bids, referrals and server-defined menus. openScreen empties the
 * shared instance, stores a mode byte and lays out the fields and commands for that mode.
 * commandAction then switches on the same mode to validate the input, show a ticker tip on
 * failure, or send a ServerRequest or client request and pop the screen. Many fields are static,
 * so the chat attachment, the channel choice, the pending flags and the saved login values outlive
 * any one layout, and the public ones are open to other classes. Dynamic menus come from
 * activeMenu, and in mode 23 also from the four field-info arrays.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import start.StartGame;

/**
 * Acts as its own listener: layouts register this form for commands, and only the mode-23 menu
 * layout also registers it for item state changes.
 */
final public class GameFormScreen extends Form
		implements CommandListener, ItemStateListener {

	/**
	 * Layout selector written by openScreen and read by commandAction and itemStateChanged.
	 * commandAction also has branches 0 and 9, whose commands are the ones created by
	 * openMailCompose and openPrivateChat.
	 */
	private byte mode;

	/**
	 * Mirror of every command added through this class's addCommand. It lets clearCommands remove
	 * them, because a MIDP Form offers no way to list its commands.
	 */
	private ObjectList commands;

	/**
	 * Single shared form, created lazily by openScreen and reused for every mode.
	 */
	private static GameFormScreen instance;

	private static GameCanvas screenManager = GameCanvas
			.getInstance();

	/**
	 * Recipient given to openMailCompose; the value "GM" makes the mail OK command send the mail
	 * directly instead of pushing the confirmation screen.
	 */
	private static String recipient = "";

	/**
	 * Set once a password-change request is sent; while true, handleChangePassword ignores OK.
	 * Nothing in this class clears it.
	 */
	public static boolean passwordChangePending;

	/**
	 * Time of the last send on channel code 3, also used for private chat, so one 15-second window
	 * covers both.
	 */
	private static long lastFactionChatTime;

	/**
	 * Time of the last send on channel code 0, checked against a 15-second minimum gap.
	 */
	private static long lastAreaChatTime;

	/**
	 * Server-defined menu for modes -1 and 23; its commands array is indexed by the priority of
	 * the Command that was pressed.
	 */
	public static MenuDefinition activeMenu;

	/**
	 * For mode 23: element 1 is the 1-based form position of the card-type group as a decimal
	 * string, and element 2 is its label.
	 */
	public static String[] firstFieldInfo;

	/**
	 * Same layout as firstFieldInfo, but for the money-type group; its position is counted after
	 * the card group has been inserted.
	 */
	public static String[] secondFieldInfo;

	/**
	 * Entries of the card-type popup.
	 */
	public static String[] firstFieldOptions;

	/**
	 * One comma-separated option list per card-type index; the selected card type picks which list
	 * fills the money-type group.
	 */
	public static String[] secondFieldSource;

	/**
	 * Mail recipient; checked on OK even when it is not shown, because openMailCompose may create
	 * it without appending it.
	 */
	private TextField recipientField;

	private TextField titleField;

	private TextField bodyField;

	private Command okCommand;

	private Command backCommand;

	private Ticker ticker;

	/**
	 * Target word that openSearch puts into the title and all three field labels.
	 */
	private String searchTarget;

	private TextField nameField;

	/**
	 * Starts as an empty array from the constructor, so the search level popup is built with no
	 * entries.
	 */
	private String[] levelOptions;

	private String[] qualityOptions;

	private ChoiceGroup levelChoice;

	private ChoiceGroup qualityChoice;

	/**
	 * Shared text field for the name, guild, guild-setting, bid and notice layouts; each of these
	 * layouts replaces it.
	 */
	private static TextField inputField;

	/**
	 * Id of the item or pet attached to a chat message; -1 means nothing is attached, and an empty
	 * message is then refused.
	 */
	public static long itemId;

	/**
	 * Type of the attachment, written into every chat request; the id and code follow only when
	 * this is zero or more.
	 */
	public static byte itemType;

	public static String itemCode;

	/**
	 * Chat text box; null once resetChatState runs, so insertChatText needs an open chat layout.
	 */
	private static TextField chatInput;

	/**
	 * Channel popup index remembered between chat sessions; it is saved on send or back and
	 * restored by openChannelChat.
	 */
	private static int lastChannelIndex;

	private Command sendCommand;

	private Command addItemCommand;

	private Command addEmojiCommand;

	private Command removeAttachCommand;

	private Command addPetCommand;

	/**
	 * Chat attachment label; mode 16 reuses it to show the last bid, which updateAuction fills in.
	 */
	public static StringItem attachInfo;

	/**
	 * Server channel code taken from channelCodes for the chosen index; resetChatState sets it to
	 * -1.
	 */
	private static byte chatChannel;

	/**
	 * Caret position saved when the emoji screen opens, so insertChatText puts the emoji where the
	 * user was typing.
	 */
	private static int caretPosition;

	/**
	 * Multiple-choice group (type 2) with one checkbox per blocked channel; box i maps to a bit of
	 * GameData.blockMask.
	 */
	private ChoiceGroup blockChoice;

	/**
	 * Popup labels, in the same order as channelCodes.
	 */
	private static String[] channelNames;

	/**
	 * Checkbox labels; index 0 to 4 map to mask bits 0x02, 0x04, 0x08, 0x01 and 0x10.
	 */
	private static String[] blockNames;

	// Channel code sent to the server for each entry of channelNames
	private byte[] channelCodes;

	/**
	 * Static popup for the chat channel; set to null whenever the channel chat form is left.
	 */
	private static ChoiceGroup channelChoice;

	private String dialogTitle;

	/**
	 * Prefills the login and password-change forms; updated with the untrimmed entry on each login
	 * OK.
	 */
	public static String savedAccount;

	public static String savedPassword;

	/**
	 * Account that the last password-change request was sent for: either the typed account or
	 * savedAccount.
	 */
	public static String accountForChange;

	public static String newPassword;

	private TextField accountField;

	private TextField passwordField;

	public static boolean pickServerOnList;

	/**
	 * Holds the old password in modes 12 and 20, but is reused as the account field in mode 8 and
	 * as the phone field in mode 19.
	 */
	private TextField oldPasswordField;

	private TextField newPasswordField;

	private TextField confirmPasswordField;

	/**
	 * Answer field in mode 17 and account field in mode 20. In mode 12 it is null, which is how
	 * handleChangePassword tells the two change modes apart.
	 */
	private TextField secretAnswerField;

	private static String[] securityQuestions;

	private static ChoiceGroup questionChoice;

	/**
	 * Target id that the private chat request writes after channel byte 2.
	 */
	private long recipientId;

	private TextField answerAccountField;

	private TextField answerPhoneField;

	/**
	 * Set after a password-recovery request is sent; while true, mode 13 ignores every command,
	 * including back. This class never clears it.
	 */
	public static boolean verifying;

	private ChoiceGroup cardTypeChoice;

	private ChoiceGroup moneyTypeChoice;

	/**
	 * Text that openScreen(14) appends under the guild-name hint; it is cleared on OK and on back.
	 */
	private static String pendingText = "";

	/**
	 * Popup of guildSettingOptions; its selected index is sent as a byte in request 7420.
	 */
	private static ChoiceGroup guildSettingChoice;
	private String[] guildSettingOptions;

	/**
	 * Rule text shown in the auction form, set by updateAuction.
	 */
	private static StringItem auctionRuleItem;

	/**
	 * Holder's current bid; a new bid must be strictly greater than it.
	 */
	private static int lastBidPrice;

	/**
	 * Lowest bid accepted; both bid limits are reset to 0 after a send or back.
	 */
	private static int minBidPrice;

	private TextField registerAccountField;
	private TextField registerPasswordField;
	private TextField registerRepeatField;

	/**
	 * Set when a registration request is sent, which blocks further OK presses in handleRegister;
	 * never cleared here.
	 */
	public static boolean registerPending;

	/**
	 * Set when a login request is sent, which blocks further OK presses in mode 7; never cleared
	 * here.
	 */
	public static boolean loginPending;

	/**
	 * Empties the one instance first, removing items, commands, ticker and title, so nothing from
	 * the last layout is left behind. It records the mode before building, so commandAction takes
	 * the matching branch. An unlisted mode gives an empty untitled form. The method returns the
	 * instance but does not make it current.
	 */
	public static GameFormScreen openScreen(byte mode) {
		if (instance == null) {
			instance = new GameFormScreen();
		}
		GameFormScreen form = instance;
		form.deleteAll();
		// deleteAll removes only items; commands stay on a Form until they are removed one by one.
		form.clearCommands();
		form.setTicker(null);
		form.setTitle("");
		form.mode = mode;
		switch (form.mode) {
		case -1:
			form.showPlainMenu();
			break;
		case 1:
			form.openSearch("武器");
			break;
		case 2:
			form.openSearch("装备");
			break;
		case 3:
			form.openSearch("魔宠");
			break;
		case 4:
			form.openChannelChat();
			break;
		case 5:
			form.openNameInput("请输入昵称：", (byte) 1);
			break;
		case 7:
			form.setTitle("登录游戏");
			// Login fields are prefilled from the last submitted values, each capped at 18
			// characters.
			form.accountField = new TextField("请输入帐号：", savedAccount, 18, 0);
			form.passwordField = new TextField("请输入密码：", savedPassword, 18,
					TextField.PASSWORD);
			form.append(form.accountField);
			form.append(form.passwordField);
			// In MIDP, command type 4 is OK and 3 is CANCEL. Handlers compare against these stored
			// objects, so each layout must assign okCommand and backCommand.
			form.okCommand = new Command("确定", 4, 1);
			form.backCommand = new Command("返回", 3, 2);
			form.addCommand(form.backCommand);
			form.addCommand(form.okCommand);
			form.setCommandListener(form);
			break;
		case 8:
			form.setTitle("注册帐号");
			// Mode 8 only records an account name; the field is prefilled with the last account
			// AccountManager holds.
			form.oldPasswordField = new TextField("输入帐号(4-18位字母或数字)：",
					AccountManager.getInstance().getLastAccount(), 18, 0);
			form.append(form.oldPasswordField);
			form.okCommand = new Command("确定", 4, 1);
			form.backCommand = new Command("返回", 3, 2);
			form.addCommand(form.backCommand);
			form.addCommand(form.okCommand);
			form.setCommandListener(form);
			break;
		case 10:
			form.openGuildInput("添加好友", "请输入昵称:", (short) 18);
			break;
		case 12:
			form.openChangePassword(false);
			break;
		case 13:
			form.setTitle("取回密码");
			form.answerAccountField = new TextField("请输入要取回密码的帐号：", "",
					18, 0);
			// Numeric field capped at 11 characters; the OK handler also requires at least 11, so
			// only 11-digit input passes.
			form.answerPhoneField = new TextField("请输入注册的手机号码：", "", 11,
					TextField.NUMERIC);
			form.append(form.answerAccountField);
			form.append(form.answerPhoneField);
			form.okCommand = new Command("确定", 4, 1);
			form.backCommand = new Command("返回", 3, 2);
			form.addCommand(form.backCommand);
			form.addCommand(form.okCommand);
			form.setCommandListener(form);
			break;
		case 14:
			form.openGuildInput("创建公会", "请输入公会名称:", (short) 18);
			// Appended after openGuildInput has added the field and hint, so the pending text ends
			// up last.
			form.append(pendingText);
			break;
		case 15:
			form.setTitle("主动设置");
			inputField = new TextField("输入公会名称", "", 36, 0);
			// Type 4 is a POPUP choice; its index (0 to 2) is what the server receives.
			guildSettingChoice = new ChoiceGroup("", 4,
					form.guildSettingOptions, null);
			form.okCommand = new Command("确定", 8, 1);
			form.backCommand = new Command("返回", 2, 0);
			form.append(inputField);
			form.append("请输入2-12个英文或2-6个汉字！");
			form.append(guildSettingChoice);
			form.addCommand(form.backCommand);
			form.addCommand(form.okCommand);
			form.setCommandListener(form);
			break;
		case 16:
			form.setTitle("公会战暗拍报名");
			// The same StringItem holds the chat attachment in chat modes; here it shows the
			// previous bid once updateAuction runs.
			attachInfo = new StringItem("你上次的竞拍出价:", "");
			auctionRuleItem = new StringItem("暗拍竞价规则:", "");
			inputField = new TextField("请输入您的竞拍价格:", "", 20,
					TextField.NUMERIC);
			form.okCommand = new Command("确定", 8, 1);
			form.backCommand = new Command("返回", 2, 0);
			form.append(inputField);
			form.append(attachInfo);
			form.append(auctionRuleItem);
			form.addCommand(form.okCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 17:
			form.setTitle("设置密码保护");
			// The index of the chosen question is sent, not its text.
			questionChoice = new ChoiceGroup("请选择密码取回问题：", 4,
					securityQuestions, null);
			form.secretAnswerField = new TextField(
					"请输入问题答案(20个汉字或字母、数字以内)：", "", 40, 0);
			form.append(questionChoice);
			form.append(form.secretAnswerField);
			form.okCommand = new Command("确定", 4, 1);
			form.backCommand = new Command("返回", 3, 2);
			form.addCommand(form.backCommand);
			form.addCommand(form.okCommand);
			form.setCommandListener(form);
			break;
		case 18:
			form.setTitle("写公告");
			// Accepts up to 360 characters, but OK rejects a Colors.charCount above 240.
			inputField = new TextField("", "", 360, TextField.ANY);
			form.okCommand = new Command("确认修改", 1, 1);
			form.backCommand = new Command("取消", 2, 2);
			form.append(inputField);
			form.append("公告板输入上限为120汉字或240个数字、英文字母。");
			form.addCommand(form.okCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 19:
			form.setTitle("有奖推荐");
			form.oldPasswordField = new TextField(
					"成功推荐好友玩游戏，可以获得好友消费提成收益！请输入被推荐人的手机号码：", "", 11,
					TextField.NUMERIC);
			form.okCommand = new Command("确定", 4, 1);
			form.backCommand = new Command("返回", 3, 2);
			form.append(form.oldPasswordField);
			form.addCommand(form.okCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 20:
			form.openChangePassword(true);
			break;
		case 21:
			form.openNameInput("请输入宠物的新名字：", (byte) 2);
			break;
		case 22:
			// The three registration fields are read only by handleRegister.
			form.registerAccountField = new TextField("输入帐号(4-18位数字、字母或下划线)：",
					"", 18, 0);
			form.registerPasswordField = new TextField("请输入密码(4-18位数字、字母或下划线)：",
					"", 18, TextField.PASSWORD);
			form.registerRepeatField = new TextField("请再次输入密码(4-18位数字、字母或下划线)：",
					"", 18, TextField.PASSWORD);
			form.okCommand = new Command("注册", 4, 1);
			form.backCommand = new Command("返回", 3, 2);
			form.append(form.registerAccountField);
			form.append(form.registerPasswordField);
			form.append(form.registerRepeatField);
			form.addCommand(form.okCommand);
			form.addCommand(form.backCommand);
			form.setCommandListener(form);
			break;
		case 23:
			form.showMenu();
			break;
		}
		return instance;
	}

	/**
	 * Private; only openScreen creates the instance. The ticker is created once here and then
	 * reused by showTip.
	 */
	private GameFormScreen() {
		super("");
		this.nameField = null;
		this.levelOptions = new String[0];
		this.qualityOptions = new String[0];
		this.levelChoice = null;
		this.qualityChoice = null;
		this.blockChoice = null;
		// Maps channel popup index to server code: index 0 gives 0, 1 gives 3, 2 gives 1 and 3
		// gives 5.
		this.channelCodes = new byte[] { 0, 3, 1, 5 };
		this.guildSettingOptions = new String[] { "设为中立", "设为同盟", "设为敌对" };
		this.commands = new ObjectList();
		this.ticker = new Ticker("");
	}

	/**
	 * Dispatches on the stored mode. The label l1 lets a check nested in a loop or inner switch
	 * leave the whole handler. A failed check shows a ticker tip and keeps the form open.
	 */
	public final void commandAction(Command cmd, Displayable shown) {
		l1:	switch (this.mode) {
		case 0:
			if (shown == this) {
				// Checks run in order: recipient, title, body, self-send, then the title and body
				// Colors.charCount limits of 20 and 120.
				if (cmd.equals(this.okCommand)) {
					if (this.recipientField == null
							|| this.recipientField.getString().trim().equals(
									"")) {
						showTip("收件人不能为空!");
						break;
					}
					if (this.titleField.getString().trim().equals("")) {
						showTip("输入标题不能为空！请重新输入!");
						break;
					}
					if (this.bodyField.getString().trim().equals("")) {
						showTip("输入正文不能为空！请重新输入!");
						break;
					}
					// The raw recipient text is compared with the player name, so surrounding
					// spaces pass this check.
					if (GameData.playerName.equals(this.recipientField
							.getString())) {
						this.showTip("不可发邮件给自己!");
						break;
					}
					if(Colors.charCount(this.titleField
									.getString().trim())>20){
						showTip("您输入的邮件标题不能超过10个汉字或20个字符!");
						break;
					}
					if(Colors.charCount(this.bodyField
									.getString().trim())>120){
						showTip("您输入的邮件内容不能超过60个汉字或120个字符!");
						break;
					}
					// A GM recipient is sent at once as request 7205: the recipient, trimmed
					// title, trimmed body, then ints -3 and 0. The form is then popped.
					if (recipient.equals("GM")) {
						ServerRequest req = new ServerRequest(7205, 7205);
						req.writeString(recipient);
						req.writeString(this.titleField.getString().trim());
						req.writeString(this.bodyField.getString().trim());
						req.writeInt(-3);
						req.writeInt(0);
						req.send();
						screenManager.popTop();
						break;
					}
					// Any other recipient is copied into GameState.mailInfo, and a MailSendRequest
					// screen built from it is pushed on top, leaving this form underneath.
					this.setTicker(null);
					GameState.mailInfo.recipient = this.recipientField
							.getString();
					GameState.mailInfo.subject = this.titleField.getString()
							.trim();
					GameState.mailInfo.body = this.bodyField.getString().trim();
					MailSendRequest req = new MailSendRequest();
					req.setContent("写邮件", GameState.mailInfo.buildReceiveText());
					req.setMode((byte) 9);
					req.setCloseable(false);
					GameCanvas.getInstance().pushScreen(req);
				} else if (cmd.equals(this.backCommand)) {
					GameCanvas.getInstance().popTop();
				}
			}
			break;
		case 1:
		case 2:
		case 3:
			if (shown.equals(this) && !cmd.equals(this.okCommand))
				cmd.equals(this.backCommand);
			break;
		case -1:
			if (activeMenu != null) {
				// showPlainMenu gives each Command its menu index as priority, so getPriority
				// selects the matching ItemInfo.
				ItemInfo info = activeMenu.commands[cmd.getPriority()];
				// A command marked invisible closes the form before its action runs.
				if (!info.visible) {
					screenManager.popTop();
				}
				switch (info.kind) {
				case 2:
					ObjectList params = new ObjectList();
					// Form entry k is read as menu item k, because showPlainMenu appends items in
					// the same order. Type 9 labels add no value.
					for (int k = 0; k < activeMenu.items.length; k++) {
						MenuItem item = activeMenu.items[k];
						StringPair param = null;
						switch (item.type) {
						case 6:
							ChoiceGroup choice = (ChoiceGroup) this.get(k);
							param = new StringPair(item.label, choice
									.getString(choice.getSelectedIndex()));
							break;
						case 7:
							param = new StringPair(item.label, ((DateField) this
									.get(k)).getDate().toString());
							break;
						case 8:
							param = new StringPair(item.label, ((TextField) this
									.get(k)).getString());
							break;
						default:

						}
						if (param != null) {
							params.add(param);
						}
					}
					// Sends only if at least one choice, date or text value was collected.
					if (params.size() > 0) {
						StringPair[] arr = new StringPair[params.size()];
						params.copyInto(arr);
						StartGame.getClient().sendRequest(info.service,
								info.method, info.param, info.extra, info.data, arr);
					}
					break;
				default:
					// Kinds other than 2 are passed to GameCanvas.handleAction as an action with
					// code -388 that carries the ItemInfo.
					MenuItem2 action = new MenuItem2();
					action.code = -388;
					action.itemInfo = info;
					GameCanvas.handleAction(action, null);
					break;
				}
			}
			break;
		case 4:
			try {
				if (cmd == this.sendCommand) {
					// Block settings are saved first, so the blocked-channel checks below use the
					// boxes just ticked.
					this.saveChannelBlocks();
					chatChannel = this.channelCodes[channelChoice
							.getSelectedIndex()];
					// Sending is refused on a channel the player blocks: index 0 (area) is bit
					// 0x02, 1 (guild) is 0x04, 2 (team) is 0x08, and 3 (world) is 0x01.
					if (channelChoice.getSelectedIndex() == 0
							&& (GameData.blockMask & 0x02) == 0x02) {
						this.showTip("你已经屏蔽了区域聊天,不能发送!");
						break;
					}
					if (channelChoice.getSelectedIndex() == 1
							&& (GameData.blockMask & 0x04) == 0x04) {
						this.showTip("你已经屏蔽了公会聊天,不能发送!");
						break;
					}
					if (channelChoice.getSelectedIndex() == 2
							&& (GameData.blockMask & 0x08) == 0x08) {
						this.showTip("你已经屏蔽了队伍聊天,不能发送!");
						break;
					}
					if (channelChoice.getSelectedIndex() == 3
							&& (GameData.blockMask & 0x01) == 0x01) {
						this.showTip("你已经屏蔽了世界聊天,不能发送!");
						break;
					}
					// Extra requirements per code: 1 needs a team, 3 needs guild status other than
					// 0, and 5 needs item 28. break l1 leaves the whole handler, not just this
					// switch.
					switch (chatChannel) {
					case 1:
						if (!GameData.getInstance().inTeam) {
							this.showTip("你还没有加入组队，不能使用队伍频道!");
							break l1;
						}
						break;
					case 3:
						if (GameData.guildStatus == 0) {
							this.showTip("你还没有加入公会，不能使用公会频道!");
							break l1;
						}
						break;
					case 5:
						if (!ItemOwnership.hasItem(28)) {
							this.showTip("抱歉！您没有‘喊话喇叭’，请到系统商店购买后再进行发言。");
							break l1;
						}
						break;
					}
					String message = chatInput.getString().trim();
					// An empty message is allowed only when an item or pet is attached.
					if (message.equals("") && GameFormScreen.itemId < 0L) {
						this.showTip("输入的聊天内容不能为空！");
						break;
					}
					if (Colors.charCount(message) > 120) {
						this.showTip("输入的聊天内容不可超过60汉字或120个字符！");
						break;
					}
					long now = System.currentTimeMillis();
					// The timestamp is stored only after every check has passed. Example: a send
					// at 10000 ms followed by one at 20000 ms is refused, because the gap of 10000
					// is under 15000.
					if (chatChannel == 0) {
						if (now - lastAreaChatTime < 15000L) {
							showTip("发言间隔不能低于15秒");
							break;
						}
						lastAreaChatTime = now;
					} else if (chatChannel == 3) {
						if (now - lastFactionChatTime < 15000L) {
							showTip("发言间隔不能低于15秒");
							break;
						}
						lastFactionChatTime = now;
					}
					// Request 7301 carries the channel code, the attachment type, the id and code
					// only when the type is zero or more, and then the text.
					ServerRequest req = new ServerRequest(7301);
					req.writeByte(chatChannel);
					req.writeByte(GameFormScreen.itemType);
					if (GameFormScreen.itemType >= 0) {
						req.writeLong(GameFormScreen.itemId);
						req.writeString(GameFormScreen.itemCode);
					}
					req.writeString(message);
					req.send();
					// The popup index is read before channelChoice is nulled, so it is remembered
					// for the next openChannelChat.
					this.resetChatState();
					GameFormScreen.lastChannelIndex = GameFormScreen.channelChoice
							.getSelectedIndex();
					GameFormScreen.channelChoice = null;
					screenManager.popTop();
				} else if (cmd == this.addItemCommand) {
					// Opens the attach dialog only when the bag has items; otherwise it clears any
					// attachment.
					if (GameData.getInstance().bagItems.size() > 0) {
						this.setTicker(null);
						GameCanvas.getInstance().openAttachDialog(
								(byte) 3);
					} else {
						GameFormScreen.itemType = -1;
						GameFormScreen.itemId = -1L;
						this.showTip("您的背包不包含任何物品，不能添加物品信息!");
					}
				} else if (cmd == this.addEmojiCommand) {
					// At most 117 counted characters, which keeps room under the 120 limit for an
					// emoji. The caret is saved so the emoji is inserted where the user was
					// typing.
					if (Colors.charCount(chatInput.getString().trim()) > 117) {
						showTip("字符已满，添加失败");
					} else {
						setTicker(null);
						screenManager.pushScreen(new EmojiScreen());
						GameFormScreen.caretPosition = GameFormScreen.chatInput
								.getCaretPosition();
					}
				} else if (cmd == this.removeAttachCommand) {
					// Nulling the field makes the next showTip create a fresh Ticker.
					this.ticker = null;
					this.setTicker(null);
					GameFormScreen.itemType = -1;
					GameFormScreen.itemId = -1L;
					GameFormScreen.attachInfo.setText("无\n");
				} else if (cmd == this.backCommand) {
					this.saveChannelBlocks();
					this.resetChatState();
					GameFormScreen.lastChannelIndex = GameFormScreen.channelChoice
							.getSelectedIndex();
					GameFormScreen.channelChoice = null;
					screenManager.popTop();
				} else if (cmd == this.addPetCommand) {
					if (GameData.getInstance().pets.size() > 0) {
						this.setTicker(null);
						GameCanvas.getInstance().openAttachDialog(
								(byte) 20);
					} else {
						GameFormScreen.itemType = -1;
						GameFormScreen.itemId = -1L;
						this.showTip("您的背包不包含任何可添加的魔宠!");
					}
				}
			} catch (Exception ex) {

			}
			break;
		case 5:
			this.handleNameInput(cmd, (byte) 1);
			break;
		case 7:
			// While loginPending is true, OK does nothing. The entries are saved untrimmed but
			// sent trimmed, as UN, PWD and uid parameters.
			if (cmd == this.okCommand && !loginPending) {
				if (this.accountField.getString().equals("")
						|| this.passwordField.getString().equals("")) {
					this.showTip("您输入的帐号或密码不能为空,请重新输入!");
				} else {
					GameConfig.isAutoLogin = false;
					GameConfig.isLoading = false;
					savedAccount = this.accountField.getString();
					savedPassword = this.passwordField.getString();
					StringPair[] params = new StringPair[3];
					params[0] = new StringPair();
					params[0].name = "UN";
					params[0].value = this.accountField.getString().trim();
					params[1] = new StringPair();
					params[1].name = "PWD";
					params[1].value = this.passwordField.getString().trim();
					params[2] = new StringPair();
					params[2].name = "uid";
					params[2].value = String.valueOf(StartGame
							.getClient().userId());
					StartGame.getClient().sendRequest((byte) 0,
							(byte) 3, 18, 2, 1, params);
					loginPending = true;
				}
			} else if (cmd == this.backCommand) {
				GameCanvas.getInstance().popTop();
			}
			break;
		case 8:
			if (cmd == this.okCommand) {
				// Mode 8 checks, in order: not empty, trimmed Colors.charCount within 4 to 18,
				// then only ASCII letters, digits and underscore.
				if (this.oldPasswordField.getString().equals("")) {
					this.showTip("您输入的帐号不能为空！请重新输入！");
					break;
				}
				if (Colors.charCount(this.oldPasswordField.getString()
						.trim()) < 4) {
					showTip("帐号长度不符合要求（4-18位数字、字母或下划线），请重新输入！");
					break;
				}
				if (Colors.charCount(this.oldPasswordField.getString()
						.trim()) > 18) {
					showTip("帐号长度不符合要求（4-18位数字、字母或下划线），请重新输入！");
					break;
				}
				// The character check reads the untrimmed text, so a leading or trailing space
				// fails here even though the length checks trimmed it.
				char[] useraccout = this.oldPasswordField.getString()
						.toCharArray();
				for (int i = 0; i < useraccout.length; i++) {
					if (((useraccout[i] < '0' || useraccout[i] > '9')
							&& (useraccout[i] < 'a' || useraccout[i] > 'z') && (useraccout[i] < 'A' || useraccout[i] > 'Z'))
							&& useraccout[i] != '_') {
						this.showTip("账号只能用数字、字母或下划线，请重新输入!");
						break l1;
					}
				}
				// Stored trimmed and lower-cased; no server request is made, and the form closes.
				AccountManager
						.getInstance()
						.setLastAccount(this.oldPasswordField.getString().trim()
								.toLowerCase());
				GameCanvas.getInstance().popTop();
			} else if (cmd == this.backCommand) {
				GameCanvas.getInstance().popTop();
			}
			break;
		case 9:
			if (cmd == this.sendCommand) {
				// Private chat checks bit 0x10, empty text without an attachment, the 120 limit,
				// and then the 15-second gap that it shares with channel code 3.
				String message = chatInput.getString().trim();
				if ((GameData.blockMask & 0x10) == 0x10) {
					this
							.showTip("\u4f60\u5df2\u7ecf\u5c4f\u853d\u4e86\u5bc6\u8bed\u804a\u5929,\u4e0d\u80fd\u53d1\u9001!");
					break;
				}
				if (message.equals("") && GameFormScreen.itemId < 0L) {
					this
							.showTip("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01");
					break;
				}
				if (Colors.charCount(message) > 120) {
					this
							.showTip("\u8f93\u5165\u7684\u804a\u5929\u5185\u5bb9\u4e0d\u53ef\u8d85\u8fc760\u6c49\u5b57\u6216120\u4e2a\u5b57\u7b26\uff01");
					break;
				}
				long now = System.currentTimeMillis();
				if (now - lastFactionChatTime < 15000L) {
					this
							.showTip("\u53d1\u8a00\u95f4\u9694\u4e0d\u80fd\u4f4e\u4e8e15\u79d2\uff01");
					break;
				}
				lastFactionChatTime = now;
				ServerRequest _req = new ServerRequest(7301);
				// Request 7301 with channel byte 2, followed by the target id; after that it has
				// the same attachment and text layout as channel chat.
				_req.writeByte((byte) 2);
				_req.writeLong(this.recipientId);
				_req.writeByte(GameFormScreen.itemType);
				if (GameFormScreen.itemType >= 0) {
					_req.writeLong(GameFormScreen.itemId);
					_req.writeString(GameFormScreen.itemCode);
				}
				_req.writeString(message);
				_req.send();
				this.resetChatState();
				screenManager.popTop();
			} else if (cmd == this.addItemCommand) {
				if (GameData.getInstance().bagItems.size() > 0) {
					GameCanvas.getInstance().openAttachDialog(
							(byte) 3);
				} else {
					this
							.showTip("\u60a8\u7684\u80cc\u5305\u4e0d\u5305\u542b\u4efb\u4f55\u7269\u54c1\uff0c\u4e0d\u80fd\u6dfb\u52a0\u7269\u54c1\u4fe1\u606f!");
				}
			} else if (cmd == this.addEmojiCommand) {
				if (Colors.charCount(chatInput.getString()) > 117) {
					showTip("字符已满，添加失败");
				} else {
					setTicker(null);
					screenManager.pushScreen(new EmojiScreen());
					GameFormScreen.caretPosition = GameFormScreen.chatInput
							.getCaretPosition();
				}
			} else if (cmd == this.removeAttachCommand) {
				GameFormScreen.itemType = -1;
				GameFormScreen.itemId = -1L;
				GameFormScreen.attachInfo.setText("无\n");
			} else if (cmd == this.backCommand) {
				this.resetChatState();
				screenManager.popTop();
			} else if (cmd == this.addPetCommand) {
				if (GameData.getInstance().pets.size() > 0) {
					GameCanvas.getInstance().openAttachDialog(
							(byte) 20);
				} else {
					this
							.showTip("\u60a8\u7684\u80cc\u5305\u4e0d\u5305\u542b\u4efb\u4f55\u53ef\u6dfb\u52a0\u7684\u9b54\u5ba0!");
				}
			}
			break;
		case 10:
			if (cmd == this.okCommand) {
				// Rejects empty names, the player's own name, and a trimmed Colors.charCount above
				// 12. On success it sends request 2102 and keeps the form open.
				if (GameFormScreen.inputField.getString().trim().equals("")
						|| GameFormScreen.inputField.getString().length() <= 0) {
					this.showTip("输入的昵称不能为空，请重新输入!");
					break;
				}
				String data = GameFormScreen.inputField.getString().trim();
				GameData.getInstance();
				if (data.equals(GameData.playerName)) {
					this
							.showTip("\u4f60\u4e0d\u80fd\u6dfb\u52a0\u81ea\u5df1\u4e3a\u597d\u53cb,\u8bf7\u91cd\u65b0\u8f93\u5165!");
					break;
				}
				if (Colors.charCount(GameFormScreen.inputField.getString()
						.trim()) > 12) {
					this.showTip("请输入2-12个英文或2-6个汉字！");
					break;
				}
				this.setTicker(null);
				ServerRequest _req = new ServerRequest(2102, 2102);
				_req.writeString(GameFormScreen.inputField.getString().trim());
				_req.send();
			} else if (cmd == this.backCommand) {
				screenManager.popTop();
			}
			break;
		case 12:
			this.handleChangePassword(cmd);
			break;
		case 13:
			// Once verifying is set, this mode ignores every command, including back.
			if (!verifying) {
				if (cmd.equals(this.okCommand)) {
					if (this.answerAccountField.getString().trim().equals("")) {
						this
								.showTip("\u8f93\u5165\u7684\u5e10\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165\u7b54\u6848!");
						break;
					}
					if (this.answerPhoneField.getString().trim().equals("")) {
						this
								.showTip("\u8f93\u5165\u7684\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u8f93\u5165\u7b54\u6848!");
						break;
					}
					// The phone field is numeric with an 11-character cap, so after these checks
					// only exactly 11 characters get through.
					if (Colors.charCount(this.answerPhoneField
							.getString().trim()) > 18) {
						this
								.showTip("\u8d85\u51fa\u5b57\u6570\u9650\u5236\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
						break;
					}
					if (Colors.charCount(this.answerPhoneField
							.getString().trim()) < 4) {
						this
								.showTip("\u8f93\u5165\u7684\u5e10\u53f7\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165!");
						break;
					}
					if (this.answerPhoneField.getString().trim().length() < 11) {
						this
								.showTip("\u8f93\u5165\u7684\u624b\u673a\u53f7\u7801\u6709\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165!");
						break;
					}
					// Only the account's characters are checked here; then UN, MB and uid are sent
					// and verifying is set.
					String name = this.answerAccountField.getString().trim();
					char[] useraccout = name.toCharArray();
					for (int i = 0; i < useraccout.length; i++) {
						if (((useraccout[i] < '0' || useraccout[i] > '9')
								&& (useraccout[i] < 'a' || useraccout[i] > 'z') && (useraccout[i] < 'A' || useraccout[i] > 'Z'))
								&& useraccout[i] != '_') {
							this
									.showTip("\u8f93\u5165\u7684\u5e10\u53f7\u6709\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165!");
							break l1;
						}
					}
					StringPair[] params = new StringPair[3];
					params[0] = new StringPair();
					params[0].name = "UN";
					params[0].value = name;
					params[1] = new StringPair();
					params[1].name = "MB";
					params[1].value = this.answerPhoneField.getString().trim();
					params[2] = new StringPair();
					params[2].name = "uid";
					params[2].value = String.valueOf(StartGame
							.getClient().userId());
					StartGame.getClient().sendRequest((byte) 0,
							(byte) 3, 18, 3, 1, params);
					this
							.showTip("\u6b63\u5728\u9a8c\u8bc1\u6570\u636e,\u8bf7\u7a0d\u7b49......");
					verifying = true;
				} else if (cmd.equals(this.backCommand)) {
					GameCanvas.getInstance().popTop();
				}
			}
			break;
		case 14:
			if (cmd == this.okCommand) {
				if (inputField.getString().trim().equals("")
						|| inputField.getString().length() <= 0) {
					this.showTip("公会名称不能为空，请返回修改!");
					break;
				}
				if (Colors.charCount(inputField.getString().trim()) > 12) {
					this.showTip("请输入2-12个英文或2-6个汉字！");
					break;
				}
				// pendingText is cleared on both exits, so a later guild form does not show old
				// text.
				GameFormScreen.pendingText = "";
				this.setTicker(null);
				ServerRequest _req = new ServerRequest(7402, 7402);
				_req.writeString(GameFormScreen.inputField.getString().trim());
				_req.send();
				screenManager.popTop();
			} else if (cmd == this.backCommand) {
				GameFormScreen.pendingText = "";
				screenManager.popTop();
			}
			break;
		case 15:
			if (cmd == this.okCommand) {
				if (inputField.getString().trim().equals("")
						|| inputField.getString().length() <= 0) {
					this.showTip("公会名称不能为空，请返回修改!");
					break;
				}
				if (Colors.charCount(inputField.getString().trim()) > 12) {
					this.showTip("请输入2-12个英文或2-6个汉字！");
					break;
				}
				this.setTicker(null);
				// Request 7420 with a leading byte 0, the trimmed name, and the index of the
				// selected setting.
				ServerRequest _req = new ServerRequest(7420, 7420);
				_req.writeByte((byte) 0);
				_req.writeString(GameFormScreen.inputField.getString().trim());
				_req.writeByte((byte) guildSettingChoice.getSelectedIndex());
				_req.send();
				screenManager.popTop();
			} else if (cmd == this.backCommand) {
				screenManager.popTop();
			}
			break;
		case 16:
			if (cmd == this.okCommand) {
				try {
					// A bid needs price >= minBidPrice and price > lastBidPrice. Example: with min
					// 100 and last 150, 120 is refused by the second test and 151 is sent.
					int price = Integer.parseInt(inputField.getString().trim());
					if (price < minBidPrice) {
						this.showTip("你输入的价格不能低于" + minBidPrice);
					} else if (price <= lastBidPrice) {
						this.showTip("你输入的价格不能低于上次输入的价格");
					} else {
						ServerRequest _req = new ServerRequest(7423);
						_req.writeInt(price);
						_req.send();
						minBidPrice = 0;
						lastBidPrice = 0;
						screenManager.popTop();
					}
				} catch (NumberFormatException ex) {
					this.showTip("你输入的价格不能大于公会仓库的余额");
				}
			} else if (cmd == this.backCommand) {
				screenManager.popTop();
				minBidPrice = 0;
				lastBidPrice = 0;
			}

			break;
		case 17:
			if (cmd == this.okCommand) {
				// Only an exactly empty answer is refused; the answer is sent untrimmed.
				if (this.secretAnswerField.getString().equals("")) {
					this.showTip("答案不能为空，请输入答案!");
				} else {
					ServerRequest _req = new ServerRequest(1103, 2001);
					_req.writeByte((byte) questionChoice.getSelectedIndex());
					_req.writeString(this.secretAnswerField.getString());
					_req.send();
					screenManager.popTop();
				}
			} else if (cmd == this.backCommand) {
				screenManager.popTop();
			}
			break;
		case 18:
			if (cmd == this.okCommand) {
				if (inputField.getString().trim().equals("")
						|| inputField.getString().length() <= 0) {
					this.showTip("公会公告内容不能为空，请重新输入!");
					break;
				}
				if (Colors.charCount(inputField.getString().trim()) > 240) {
					this.showTip("你输入的字数超过上限!");
					break;
				}
				// The notice form stays open after sending. Back also nulls inputField.
				ServerRequest _req = new ServerRequest(7425, 7425);
				_req.writeString(inputField.getString().trim());
				_req.send();
			} else if (cmd == this.backCommand) {
				GameFormScreen.inputField = null;
				screenManager.popTop();
			}
			break;
		case 19:
			String phoneError = "您输入的手机号码错误，请重新输入";
			if (cmd == this.okCommand) {
				// The referral phone must have at least 11 characters and parse as a long. ID,
				// NAME and NUM are then sent.
				if (this.oldPasswordField.getString() == null
						|| this.oldPasswordField.getString().equals("")) {
					this.showTip("请输入被推荐人的手机号码");
					break;
				}
				if (this.oldPasswordField.getString().length() < 11) {
					this.showTip(phoneError);
					break;
				}
				try {
					Long.parseLong(this.oldPasswordField.getString());
				} catch (Exception ex) {
					this.showTip(phoneError);
					break;
				}
				StringPair[] params = new StringPair[3];
				params[0] = new StringPair();
				params[0].name = "ID";
				GameData.getInstance();
				params[0].value = String.valueOf(GameData.getPlayerId());
				params[1] = new StringPair();
				params[1].name = "NAME";
				params[1].value = GameData.playerName;
				params[2] = new StringPair();
				params[2].name = "NUM";
				params[2].value = this.oldPasswordField.getString();
				StartGame.getClient().sendRequest((byte) 1,
						(byte) 3, 9, 1, 1, params);
				screenManager.popTop();
			} else if (cmd == this.backCommand) {
				screenManager.popTop();
			}
			break;
		case 20:
			this.handleChangePassword(cmd);
			break;
		case 21:
			this.handleNameInput(cmd, (byte) 2);
			break;
		case 22:
			this.handleRegister(cmd);
			break;
		case 23:
			if (activeMenu != null) {
				// Same dispatch as mode -1, except that form indices skip the two inserted groups,
				// and an invisible command closes the form only after its action.
				ItemInfo info = activeMenu.commands[cmd.getPriority()];
				switch (info.kind) {
				case 2:
					ObjectList params = new ObjectList();
					StringPair param = null;
					for (int k = 0; k < activeMenu.items.length; k++) {
						// Skip the card and money type groups inserted into the form
						int j = k;
						// Example: with positions "2" and "4", the form is item0, card, item1,
						// money, item2. k=0 gives j=0; k=1 gives j=2; k=2 gives j=3, and because
						// j+1 reaches 4, j becomes 4.
						if (k + 1 >= Integer
								.parseInt(GameFormScreen.firstFieldInfo[1])) {
							j++;
							if (j + 1 >= Integer
									.parseInt(GameFormScreen.secondFieldInfo[1])) {
								j++;
							}
						}
						MenuItem item = activeMenu.items[k];
						switch (item.type) {
						case 6:
							ChoiceGroup choice = (ChoiceGroup) this.get(j);
							param = new StringPair(item.label, choice
									.getString(choice.getSelectedIndex()));
							break;
						case 7:
							param = new StringPair(item.label, ((DateField) this
									.get(j)).getDate().toString());
							break;
						case 8:
							param = new StringPair(item.label, ((TextField) this
									.get(j)).getString());
							break;
						default:
							param = null;
						}
						if (param != null) {
							params.add(param);
						}
					}
					// Both group values are always added, so the size test that follows always
					// passes.
					params.add(new StringPair("CARDTYPE:",
							this.cardTypeChoice.getString(this.cardTypeChoice.getSelectedIndex())));
					params.add(new StringPair("MONEYTYPE:",
							this.moneyTypeChoice.getString(this.moneyTypeChoice.getSelectedIndex())));
					if (params.size() > 0) {
						StringPair[] arr = new StringPair[params.size()];
						params.copyInto(arr);
						StartGame.getClient().sendRequest(info.service,
								info.method, info.param, info.extra, info.data, arr);
					}
					break;
				default:
					MenuItem2 action = new MenuItem2();
					action.code = -388;
					action.itemInfo = info;
					GameCanvas.handleAction(action, null);
					break;
				}
				// Clears the mode-23 state, so the next menu layout needs all four arrays set
				// again.
				if (!info.visible) {
					screenManager.popTop();
					this.cardTypeChoice = null;
					this.moneyTypeChoice = null;
					firstFieldInfo = null;
					secondFieldInfo = null;
					firstFieldOptions = null;
					secondFieldSource = null;
				}
			}
			break;
		}
	}

	/**
	 * Records the command so that clearCommands can remove it later.
	 */
	public final void addCommand(Command cmd) {
		this.commands.add(cmd);
		super.addCommand(cmd);
	}

	public final void removeCommand(Command cmd) {
		this.commands.remove(cmd);
		super.removeCommand(cmd);
	}

	public final byte getMode() {
		return this.mode;
	}

	/**
	 * Walks from the end, so removals made through removeCommand do not shift the entries still to
	 * visit.
	 */
	private void clearCommands() {
		int i = this.commands.size();
		while (--i >= 0) {
			this.removeCommand((Command) this.commands.get(i));
		}
	}

	/**
	 * Neither clears the form nor sets mode, so it adds to whatever is already present. With a
	 * recipient, the name is shown as a plain string and recipientField exists only for the
	 * checks; title and body are capped at 20 and 120. Without one, all three fields can be
	 * edited, with caps of 30, 30 and 180.
	 */
	public final void openMailCompose(String recipient) {
		if (recipient != null) {
			GameFormScreen.recipient = recipient;
			GameState.mailInfo = new MailInfo();
			this.setTitle("\u5199\u4fe1\u4ef6");
			this.titleField = new TextField("\u90ae\u4ef6\u6807\u9898:", "",
					20, 0);
			this.bodyField = new TextField("\u90ae\u4ef6\u6b63\u6587:", "",
					120, 0);
			this.okCommand = new Command("\u786e\u5b9a", 4, 1);
			this.backCommand = new Command("\u8fd4\u56de", 3, 2);
			this.append(new StringBuffer().append("\u6536\u4ef6\u4eba:")
					.append(recipient).toString());
			this.append(this.titleField);
			this.append(this.bodyField);
			this.addCommand(this.okCommand);
			this.addCommand(this.backCommand);
			this.setCommandListener(this);
			this.recipientField = new TextField("\u6536\u4ef6\u4eba:",
					recipient, 20, 0);
			// Entry 1 is the title field, so focus starts on it; any failure to focus is ignored.
			try {
				if (this.size() > 0) {
					StartGame.display.setCurrentItem(this
							.get(1));
				}
			} catch (Exception ex) {

			}
		} else {
			GameFormScreen.recipient = "";
			GameState.mailInfo = new MailInfo();
			this
					.setTitle("\u5199\u4fe1\u4ef6");
			this.recipientField = new TextField("\u6536\u4ef6\u4eba:",
					GameFormScreen.recipient, 30, 0);
			this.titleField = new TextField("\u90ae\u4ef6\u6807\u9898:", "",
					30, 0);
			this.bodyField = new TextField("\u90ae\u4ef6\u6b63\u6587:", "",
					180, 0);
			this.okCommand = new Command("\u786e\u5b9a", 4, 1);
			this.backCommand = new Command("\u8fd4\u56de", 3, 2);
			this.append(this.recipientField);
			this.append(this.titleField);
			this.append(this.bodyField);
			this.addCommand(this.okCommand);
			this.addCommand(this.backCommand);
			this.setCommandListener(this);
		}
	}

	/**
	 * All three labels are built around the target word. Both popups start from the empty option
	 * arrays.
	 */
	private void openSearch(String targetName) {
		this.searchTarget = targetName;
		this.setTitle(new StringBuffer().append("\u641c\u7d22").append(
				this.searchTarget).toString());
		this.nameField = new TextField("", null, 20, 0);
		this.levelChoice = new ChoiceGroup("", 4, this.levelOptions, null);
		this.qualityChoice = new ChoiceGroup("", 4, this.qualityOptions, null);
		this.nameField
				.setLabel(new StringBuffer()
						.append("\u8bf7\u8f93\u5165")
						.append(this.searchTarget)
						.append(
								"\u7684\u540d\u79f0").toString());
		this
				.levelChoice
				.setLabel(new StringBuffer()
						.append("\u8bf7\u9009\u62e9")
						.append(this.searchTarget)
						.append(
								"\u7684\u7b49\u7ea7").toString());
		this
				.qualityChoice
				.setLabel(new StringBuffer()
						.append("\u8bf7\u9009\u62e9")
						.append(this.searchTarget)
						.append(
								"\u7684\u54c1\u8d28").toString());
		this.okCommand = new Command("\u786e\u5b9a", 4, 1);
		this.backCommand = new Command("\u8fd4\u56de", 3, 2);
		this.append(this.nameField);
		this.append(this.levelChoice);
		this.append(this.qualityChoice);
		this.addCommand(this.okCommand);
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	/**
	 * Items go in as text 0, channel popup 1, attachment 2 and block boxes 3. The last channel
	 * index is restored, and each box is ticked from its mask bit. Any exception leaves the layout
	 * built only up to that point.
	 */
	private void openChannelChat() {
		try {
			this
					.setTitle("\u9891\u9053\u53d1\u8a00");
			GameFormScreen.chatInput = new TextField(
					"\u8bf7\u8f93\u5165\u804a\u5929\u5185\u5bb9:", "",
					180, 0);
			this.blockChoice = new ChoiceGroup("\u5c4f\u853d\u9891\u9053", 2,
					GameFormScreen.blockNames, null);
			GameFormScreen.attachInfo = new StringItem(
					"\u6dfb\u52a0\u7269\u54c1\u4fe1\u606f:", "\u65e0\n", 0);
			this.sendCommand = new Command(
					"\u7acb\u5373\u53d1\u9001", 1, 1);
			this.addItemCommand = new Command(
					"\u6dfb\u52a0\u7269\u54c1", 1, 2);
			this.addEmojiCommand = new Command(
					"\u6dfb\u52a0\u8868\u60c5", 1, 3);
			this.removeAttachCommand = new Command(
					"\u79fb\u9664\u6dfb\u52a0", 1, 4);
			this.addPetCommand = new Command(
					"\u6dfb\u52a0\u9b54\u5ba0", 1, 2);
			this.backCommand = new Command("\u53d6\u6d88",
					2, 0);
			GameFormScreen.channelChoice = new ChoiceGroup(
					"\u9009\u62e9\u804a\u5929\u9891\u9053\uff1a", 4,
					GameFormScreen.channelNames, null);
			this.append(GameFormScreen.chatInput);
			this.append(GameFormScreen.channelChoice);
			this.append(GameFormScreen.attachInfo);
			channelChoice
					.setSelectedIndex(GameFormScreen.lastChannelIndex, true);
			this.append(this.blockChoice);
			this.blockChoice.setSelectedIndex(0,
					(GameData.blockMask & 0x02) == 0x02);
			this.blockChoice.setSelectedIndex(1,
					(GameData.blockMask & 0x04) == 0x04);
			this.blockChoice.setSelectedIndex(2,
					(GameData.blockMask & 0x08) == 0x08);
			this.blockChoice.setSelectedIndex(3,
					(GameData.blockMask & 0x01) == 0x01);
			this.blockChoice.setSelectedIndex(4,
					(GameData.blockMask & 0x10) == 0x10);
			this.addCommand(this.sendCommand);
			this.addCommand(this.addItemCommand);
			this.addCommand(this.addPetCommand);
			this.addCommand(this.backCommand);
			this.addCommand(this.addEmojiCommand);
			this.addCommand(this.removeAttachCommand);
			this.setCommandListener(this);
		} catch (Exception ex) {

		}
	}

	/**
	 * Needs an open chat layout; it inserts at the caret saved when the emoji command ran.
	 */
	public static void insertChatText(String text) {
		GameFormScreen.chatInput.insert(text, caretPosition);
	}

	/**
	 * Clears the attachment, the chat widgets and the channel code, so the next chat starts with
	 * nothing attached.
	 */
	private void resetChatState() {
		GameFormScreen.itemType = -1;
		GameFormScreen.itemId = -1L;
		GameFormScreen.itemCode = null;
		GameFormScreen.chatInput = null;
		this.sendCommand = null;
		this.addItemCommand = null;
		this.addEmojiCommand = null;
		this.removeAttachCommand = null;
		GameFormScreen.attachInfo = null;
		GameFormScreen.chatChannel = -1;
	}

	private void openNameInput(String title, byte mode) {
		this.dialogTitle = title;
		GameFormScreen.inputField = new TextField(this.dialogTitle,
				mode == 1 ? CreateScene.pendingNickname : "", 18, 0);
		this.append(GameFormScreen.inputField);
		this.append("请输入2-12个英文或2-6个汉字");
		this.okCommand = new Command("确定", 8, 1);
		this.backCommand = new Command("返回", 2, 0);
		this.addCommand(this.backCommand);
		this.addCommand(this.okCommand);
		this.setCommandListener(this);
	}

	/**
	 * Shares the empty and 12-character checks between both modes. Mode 1 sends request 3033 with
	 * the untrimmed nickname. Mode 2 sends request 9026 only when a pet is selected, and keeps the
	 * new name in ItemOwnership.pendingName. Back discards the pending nickname.
	 */
	private void handleNameInput(Command cmd, byte mode) {
		if (cmd == this.okCommand) {
			if (GameFormScreen.inputField.getString().trim().equals("")
					|| GameFormScreen.inputField.getString().length() <= 0) {
				this.showTip("输入的昵称不能为空!请重新输入!");
				return;
			}
			if (Colors.charCount(inputField.getString().trim()) > 12) {
				this.showTip("请输入2-12个英文或2-6个汉字！");
				return;
			}
			if (mode == 1) {
				CreateScene.pendingNickname = GameFormScreen.inputField.getString();
				ServerRequest req = new ServerRequest(3033, 3033);
				req.writeString(CreateScene.pendingNickname);
				req.send();
				this.showTip("正在验证账号请稍等...");
			} else if (mode == 2 && ItemOwnership.selectedId != -1L) {
				ServerRequest req = new ServerRequest(9026, 9026);
				req.writeLong(ItemOwnership.selectedId);
				req.writeString(GameFormScreen.inputField.getString().trim());
				req.send();
				ItemOwnership.pendingName = GameFormScreen.inputField
						.getString().trim();
				this.showTip("请稍等...");
			}
		} else if (cmd == this.backCommand) {
			CreateScene.pendingNickname = null;
			GameCanvas.getInstance()
					.popTop();
		}
	}

	/**
	 * Unlike openMailCompose, it clears commands and items itself. The order is receiver label 0,
	 * chat text 1 and attachment 2, so focus goes to the text box. There is no channel or block
	 * group.
	 */
	public final void openPrivateChat(long targetId, String targetName) {
		this.setTitle("\u79c1\u804a\u53d1\u8a00");
		this.clearCommands();
		this.deleteAll();
		this.recipientId = targetId;
		this.append(new StringBuffer().append("\u63a5\u6536\u4eba:").append(
				targetName).toString());
		GameFormScreen.chatInput = new TextField(
				"\u8bf7\u8f93\u5165\u804a\u5929\u5185\u5bb9:", "",
				180, 0);
		GameFormScreen.attachInfo = new StringItem(
				"\u6dfb\u52a0\u7269\u54c1\u4fe1\u606f:", "\u65e0\n", 0);
		this.sendCommand = new Command("\u7acb\u5373\u53d1\u9001", 1,
				1);
		this.addItemCommand = new Command("\u6dfb\u52a0\u7269\u54c1", 1,
				2);
		this.addEmojiCommand = new Command("\u6dfb\u52a0\u8868\u60c5", 1,
				3);
		this.removeAttachCommand = new Command(
				"\u79fb\u9664\u6dfb\u52a0", 1, 4);
		this.addPetCommand = new Command("\u6dfb\u52a0\u9b54\u5ba0", 1,
				2);
		this.backCommand = new Command("\u53d6\u6d88", 2, 1);
		this.append(GameFormScreen.chatInput);
		this.append(GameFormScreen.attachInfo);
		this.addCommand(this.sendCommand);
		this.addCommand(this.addItemCommand);
		this.addCommand(this.addPetCommand);
		this.addCommand(this.backCommand);
		this.addCommand(this.addEmojiCommand);
		this.addCommand(this.removeAttachCommand);
		this.setCommandListener(this);
		try {
			if (this.size() > 0) {
				StartGame.display.setCurrentItem(this
						.get(1));
			}
		} catch (Exception ex) {

		}
	}

	private void openChangePassword(boolean isSecurityChange) {
		this.setTitle("\u66f4\u6539\u5bc6\u7801");
		// Only mode 20 has an account field, which is why handleChangePassword treats a null field
		// as mode 12.
		if (isSecurityChange) {
			this.secretAnswerField = new TextField("请输入帐号：",
					GameFormScreen.savedAccount, 18, 0);
		} else {
			this.secretAnswerField = null;
		}
		this.oldPasswordField = new TextField("请输入旧的密码:",
				GameFormScreen.savedPassword, 18, TextField.PASSWORD);
		this.newPasswordField = new TextField(
				"请输入新的密码(4-18个数字、字母或下划线):", "", 18,
				TextField.PASSWORD);
		this.confirmPasswordField = new TextField(
				"请再次输入新的密码(4-18个数字、字母或下划线):", "", 18,
				TextField.PASSWORD);
		this.okCommand = new Command("确定", 8, 1);
		this.backCommand = new Command("返回", 2, 0);
		if (isSecurityChange) {
			this.append(this.secretAnswerField);
		}
		this.append(this.oldPasswordField);
		this.append(this.newPasswordField);
		this.append(this.confirmPasswordField);
		this.addCommand(this.backCommand);
		this.addCommand(this.okCommand);
		this.setCommandListener(this);
		// Focus falls on the first field still to fill. In mode 12, index 1 is the new password.
		// In mode 20, index 0 is an empty account field and index 2 is the new password once the
		// account is known.
		int index = 1;
		if (isSecurityChange) {
			index = GameFormScreen.savedAccount == null
					|| GameFormScreen.savedAccount.equals("") ? 0 : 2;
		}
		StartGame.display.setCurrentItem(this.get(index));
	}

	/**
	 * Builds one form entry per menu item of type 6 to 9, then inserts the card and money groups,
	 * then adds one Command per menu command with priority j, which commandAction uses as the
	 * index.
	 */
	private void showMenu() {
		if (activeMenu == null) {
			return;
		}
		this.setTitle(activeMenu.title);
		for (int j = 0; j < activeMenu.items.length; j++) {
			MenuItem item = activeMenu.items[j];
			switch (item.type) {
			case 6:
				ChoiceGroup choice = new ChoiceGroup(item.label, 4,
						item.choices, null);
				this.append(choice);
				break;
			case 7:
				this.append(new DateField(item.label, DateField.DATE));
				break;
			case 8:
				this.append(new TextField(item.label, item.initialValue,
						item.maxLength, item.constraints));
				break;
			case 9:
				this.append(item.label);
				break;
			default:

			}
		}
		this.loadCardOptions(true);
		for (int j = 0; j < activeMenu.commands.length; j++) {
			ItemInfo item = activeMenu.commands[j];
			this.addCommand(new Command(item.label, 8, j));
		}
		this.setCommandListener(this);
	}

	/**
	 * With init, it builds both groups from the first source list and inserts them at their
	 * 1-based positions. Otherwise it refills the money group from the source list chosen by the
	 * card index.
	 */
	private void loadCardOptions(boolean init) {
		String[] options = null;
		if (init) {
			options = Colors.split(GameConfig.font,
					secondFieldSource[0], ',', 1000);
		} else {
			options = Colors.split(GameConfig.font,
					secondFieldSource[cardTypeChoice.getSelectedIndex()], ',',
					1000);
		}
		if (init) {
			this.cardTypeChoice = new ChoiceGroup(firstFieldInfo[2],
					4, firstFieldOptions, null);
			this.moneyTypeChoice = new ChoiceGroup(secondFieldInfo[2],
					4, options, null);
			// The card group goes in first, so secondFieldInfo[1] counts it. Example: "2" and "4"
			// put card at index 1 and money at index 3.
			this.insert(Integer.parseInt(firstFieldInfo[1]) - 1,
					this.cardTypeChoice);
			this.insert(Integer.parseInt(secondFieldInfo[1]) - 1,
					this.moneyTypeChoice);
			this.setItemStateListener(this);
		} else {
			this.moneyTypeChoice.deleteAll();
			for (int i = 0; i < options.length; i++) {
				this.moneyTypeChoice.append(options[i], null);
			}
		}
	}

	/**
	 * Same item and command layout as showMenu, but without the card and money groups.
	 */
	private void showPlainMenu() {
		if (activeMenu == null) {
			return;
		}
		this.setTitle(activeMenu.title);
		for (int j = 0; j < activeMenu.items.length; j++) {
			MenuItem item = activeMenu.items[j];
			switch (item.type) {
			case 6:
				ChoiceGroup choice = new ChoiceGroup(item.label, 4,
						item.choices, null);
				this.append(choice);
				break;
			case 7:
				this.append(new DateField(item.label, DateField.DATE));
				break;
			case 8:
				this.append(new TextField(item.label, item.initialValue,
						item.maxLength, item.constraints));
				break;
			case 9:
				this.append(item.label);
				break;
			default:

			}
		}
		for (int j = 0; j < activeMenu.commands.length; j++) {
			ItemInfo item = activeMenu.commands[j];
			this.addCommand(new Command(item.label, 8, j));
		}
		this.setCommandListener(this);
	}

	private void openGuildInput(String title, String desc, short maxLen) {
		this.setTitle(title);
		// The text field is capped at 18 characters whatever value is passed as maxLen.
		GameFormScreen.inputField = new TextField(desc, "", 18, 0);
		this.append(GameFormScreen.inputField);
		this.append("请输入2-12个英文或2-6个汉字！");
		this.okCommand = new Command("确定", 8, 1);
		this.backCommand = new Command("返回", 2, 0);
		this.addCommand(this.backCommand);
		this.addCommand(this.okCommand);
		this.setCommandListener(this);
	}

	/**
	 * Always selects channel index 3 (code 5) for the next openChannelChat, whatever the argument.
	 */
	public static void selectDefaultChannel(int channel) {
		GameFormScreen.lastChannelIndex = 3;
	}

	/**
	 * Reuses the ticker when one exists, and makes a new one after the attachment removal has
	 * nulled it.
	 */
	public final void showTip(String text) {
		if (this.ticker == null) {
			this.ticker = new Ticker(text);
		} else {
			this.ticker.setString(text);
		}
		this.setTicker(this.ticker);
	}

	/**
	 * Takes effect the next time openScreen(14) builds the guild form.
	 */
	public static void setPendingText(String text) {
		GameFormScreen.pendingText = text;
	}

	/**
	 * Needs the mode-16 form, which creates both StringItems; the holder price is also shown in
	 * attachInfo.
	 */
	public static void updateAuction(int minPrice, int holderPrice,
			String desc) {
		GameFormScreen.minBidPrice = minPrice;
		GameFormScreen.lastBidPrice = holderPrice;
		GameFormScreen.auctionRuleItem.setText(desc);
		GameFormScreen.attachInfo.setText(String.valueOf(holderPrice));
	}

	// Builds the block mask from the checkboxes and sends it when it changed
	private void saveChannelBlocks() {
		GameData.pendingBlockMask = 0;
		// Example: boxes 0 and 3 ticked give 0x02 | 0x01 = 0x03. Request 7317 goes out only when
		// this differs from the current mask, which is then updated.
		GameData.pendingBlockMask = this.blockChoice.isSelected(0) ? (byte) (GameData.pendingBlockMask | 0x02)
				: GameData.pendingBlockMask;
		GameData.pendingBlockMask = this.blockChoice.isSelected(1) ? (byte) (GameData.pendingBlockMask | 0x04)
				: GameData.pendingBlockMask;
		GameData.pendingBlockMask = this.blockChoice.isSelected(2) ? (byte) (GameData.pendingBlockMask | 0x08)
				: GameData.pendingBlockMask;
		GameData.pendingBlockMask = this.blockChoice.isSelected(3) ? (byte) (GameData.pendingBlockMask | 0x01)
				: GameData.pendingBlockMask;
		GameData.pendingBlockMask = this.blockChoice.isSelected(4) ? (byte) (GameData.pendingBlockMask | 0x10)
				: GameData.pendingBlockMask;
		if (GameData.pendingBlockMask != GameData.blockMask) {
			ServerRequest _req = new ServerRequest(7317);
			_req.writeByte(GameData.pendingBlockMask);
			_req.send();
			GameData.blockMask = GameData.pendingBlockMask;
		}
	}

	/**
	 * Only mode 23 reacts: changing the card type reloads the money choices.
	 */
	public final void itemStateChanged(Item item) {
		switch (this.mode) {
		case 23:
			if (item.equals(this.cardTypeChoice)) {
				this.loadCardOptions(false);
			}
			break;
		}
	}

	/**
	 * Checks, in order: account not empty, allowed characters, length 4 to 18, both passwords
	 * present and equal, allowed characters, then length. Lengths use String.length, not
	 * Colors.charCount.
	 */
	private void handleRegister(Command cmd) {
		if (cmd == this.okCommand && !registerPending) {
			String account = this.registerAccountField.getString().trim();
			if (account == null || account.equals("")) {
				showTip("输入的帐号不能为空");
				return;
			}
			char[] accChars = account.toCharArray();
			for (int i = 0; i < accChars.length; ++i) {
				if (((accChars[i] < '0' || accChars[i] > '9')
						&& (accChars[i] < 'a' || accChars[i] > 'z') && (accChars[i] < 'A' || accChars[i] > 'Z'))
						&& accChars[i] != '_') {
					showTip("帐号只能用英文字母或数字");
					return;
				}
			}
			if (account.length() > 18 || account.length() < 4) {
				showTip("帐号长度不符合要求（4-18位数字、字母或下划线），请重新输入！");
				return;
			}
			String password = this.registerPasswordField.getString().trim();
			String confirm = this.registerRepeatField.getString().trim();
			if (password == null || confirm == null || password.equals("")
					|| confirm.equals("")) {
				showTip("输入的密码不能为空!");
				return;
			}
			if (!password.equals(confirm)) {
				showTip("两次输入的密码不一致!");
				return;
			}
			char[] pwdChars = password.toCharArray();
			for (int i = 0; i < pwdChars.length; ++i) {
				if (((pwdChars[i] < '0' || pwdChars[i] > '9')
						&& (pwdChars[i] < 'a' || pwdChars[i] > 'z') && (pwdChars[i] < 'A' || pwdChars[i] > 'Z'))
						&& pwdChars[i] != '_') {
					showTip("密码只能用数字、字母或下划线");
					return;
				}
			}
			if (password.length() > 18 || password.length() < 4) {
				showTip("密码长度不符合要求（4-18位数字、字母或下划线），请重新输入！");
				return;
			}
			ObjectList params = new ObjectList();
			StringPair accountParam = new StringPair();
			accountParam.name = "UN";
			accountParam.value = account;
			params.add(accountParam);
			StringPair passwordParam = new StringPair();
			passwordParam.name = "PWD";
			passwordParam.value = password;
			params.add(passwordParam);
			StringPair uidParam = new StringPair();
			uidParam.name = "uid";
			uidParam.value = String.valueOf(StartGame
					.getClient().userId());
			params.add(uidParam);
			// A "bid" parameter is added only when NetEventHandler has a stored client id.
			if (NetEventHandler.loadClientOnlyId() != null) {
				StringPair uidParam2 = new StringPair();
				uidParam2.name = "bid";
				uidParam2.value = NetEventHandler
						.loadClientOnlyId();
				params.add(uidParam2);
			}
			StringPair[] arr = new StringPair[params.size()];
			params.copyInto(arr);
			// The flag is set before sending, so any further OK press is ignored.
			registerPending = true;
			StartGame.getClient().sendRequest((byte) 0,
					(byte) 3, 18, 1, 1, arr);
			showTip("请稍等...");
		} else if (cmd == this.backCommand) {
			screenManager.popTop();
		}
	}

	private void handleChangePassword(Command cmd) {
		// Validates the account (mode 20 only), non-empty passwords, old password length 4 to 18,
		// a matching confirmation, new password length 4 to 18, and then allowed characters. The
		// account and new password are kept in static fields before sending.
		if (cmd == this.okCommand && !passwordChangePending) {
			if (this.secretAnswerField != null
					&& this.secretAnswerField.getString().equals("")) {
				this.showTip("您输入的帐号不能为空！请重新输入！");
				return;
			}
			if (this.oldPasswordField.getString().trim().equals("")
					|| this.newPasswordField.getString().trim().equals("")
					|| this.confirmPasswordField.getString().trim().equals("")) {
				this.showTip("您输入的密码不能为空，请重新输入!");
				return;
			}
			if (Colors.charCount(this.oldPasswordField.getString()
					.trim()) > 18
					|| Colors.charCount(this.oldPasswordField
							.getString().trim()) < 4) {
				this.showTip("您输入的旧密码错误，请重新输入!");
				return;
			}
			if (!this.newPasswordField.getString().trim().equals(
					this.confirmPasswordField.getString().trim())) {
				this.showTip("您输入的密码不一致，请重新输入!");
				return;
			}
			if (Colors.charCount(this.newPasswordField.getString()
					.trim()) < 4) {
				this.showTip("密码长度不符合要求（4-18个字符），请重新输入！");
				return;
			}
			if (Colors.charCount(this.newPasswordField.getString()
					.trim()) > 18) {
				this.showTip("密码长度不符合要求（4-18个字符），请重新输入！");
				return;
			}
			char[] oldPasswordVar = this.oldPasswordField.getString()
					.toCharArray();
			for (int i = 0; i < oldPasswordVar.length; i++) {
				if (((oldPasswordVar[i] < '0' || oldPasswordVar[i] > '9')
						&& (oldPasswordVar[i] < 'a' || oldPasswordVar[i] > 'z') && (oldPasswordVar[i] < 'A' || oldPasswordVar[i] > 'Z'))
						&& oldPasswordVar[i] != '_') {
					this.showTip("您输入的旧密码错误，请重新输入!");
					return;
				}
			}
			char[] newPasswordVar = this.newPasswordField.getString()
					.toCharArray();
			for (int i = 0; i < newPasswordVar.length; i++) {
				if (((newPasswordVar[i] < '0' || newPasswordVar[i] > '9')
						&& (newPasswordVar[i] < 'a' || newPasswordVar[i] > 'z') && (newPasswordVar[i] < 'A' || newPasswordVar[i] > 'Z'))
						&& newPasswordVar[i] != '_') {
					this.showTip("密码只能用数字、字母或下划线，请重新输入!");
					return;
				}
			}
			if (this.secretAnswerField != null) {
				char[] useraccout = this.secretAnswerField.getString()
						.toCharArray();
				for (int i = 0; i < useraccout.length; i++) {
					if (((useraccout[i] < '0' || useraccout[i] > '9') && (useraccout[i] < 'a' || useraccout[i] > 'z') && (useraccout[i] < 'A' || useraccout[i] > 'Z'))
							&& useraccout[i] != '_') {
						this.showTip("账号只能用数字、字母或下划线，请重新输入!");
						return;
					}

				}
			}
			if (this.secretAnswerField != null) {
				GameFormScreen.accountForChange = this.secretAnswerField
						.getString();
			} else {
				GameFormScreen.accountForChange = GameFormScreen.savedAccount;
			}
			GameFormScreen.newPassword = this.newPasswordField.getString();
			// The array is filled out of order, but the final order is PWD, NPWD, UN, uid.
			StringPair[] params = new StringPair[4];
			params[2] = new StringPair();
			params[2].name = "UN";
			params[2].value = GameFormScreen.accountForChange;
			params[0] = new StringPair();
			params[0].name = "PWD";
			params[0].value = this.oldPasswordField.getString().trim();
			params[1] = new StringPair();
			params[1].name = "NPWD";
			params[1].value = GameFormScreen.newPassword;
			params[3] = new StringPair();
			params[3].name = "uid";
			params[3].value = String.valueOf(StartGame.getClient()
					.userId());
			StartGame.getClient().sendRequest((byte) 0, (byte) 3,
					18, 4, 1, params);
			GameFormScreen.passwordChangePending = true;
			this.showTip("请稍等...");
		} else if (cmd == this.backCommand) {
			screenManager.popTop();
		}
	}

	static {
		// Starts with no chat attachment, so an empty message is refused until something is
		// attached.
		GameFormScreen.itemId = -1L;
		GameFormScreen.itemType = -1;
		GameFormScreen.itemCode = null;
		GameFormScreen.lastChannelIndex = 0;
		GameFormScreen.caretPosition = 0;
		GameFormScreen.channelNames = new String[] { "\u533a\u57df",
				"\u516c\u4f1a", "\u961f\u4f0d", "\u4e16\u754c" };
		GameFormScreen.blockNames = new String[] { "\u5c4f\u853d\u533a\u57df",
				"\u5c4f\u853d\u516c\u4f1a", "\u5c4f\u853d\u961f\u4f0d",
				"\u5c4f\u853d\u4e16\u754c", "\u5c4f\u853d\u5bc6\u8bed" };
		GameFormScreen.securityQuestions = new String[] {
				"\u6211\u7684\u751f\u65e5\u662f\u54ea\u4e00\u5929?",
				"\u6211\u662f\u54ea\u91cc\u4eba?",
				"\u6211\u7684\u540d\u5b57\u53eb\u4ec0\u4e48?",
				"\u6211\u7684\u90ae\u7bb1\u662f\u4ec0\u4e48?",
				"\u6211\u7684\u624b\u673a\u53f7\u7801\u662f\u4ec0\u4e48?" };
	}
}
