/*
 * Runs one turn-based battle on screen, from the server message that builds it to the teardown
 * that closes it. load reads the units into unitMap and into two 2x3 grids: frontUnits holds the
 * side with the player or partner and backUnits holds the other side. chooseNextTurn then opens
 * command input: states 1 and 2 collect the player's and the partner's choices and send them as
 * ServerRequests, state 4 picks targets, and state 3 waits. readBattle appends the server's round
 * results to actionQueue as AnimData, and each paint in state 5 advances currentAction by one
 * tick, while processQueue dequeues the next entry and closes the round on a type -2 summary or an
 * empty queue. The static step counters, confirmPending and pendingEffects are shared with the
 * static callbacks confirmEvent and onItemUsed, which release the waits that hold each animation
 * step, and state 8 counts paint ticks before tearing the screen down.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FightScreen implements Screen {
    /**
     * Effect codes, paired by index with actionFlags; both arrays hold 53 entries. buildAction
     * turns a code "A;B" into the path "/j/A.aef" plus one "/j/X.pwd" for each comma-separated
     * name X in B, so "32;32_2,32_1" yields "/j/32.aef" with "/j/32_2.pwd" and "/j/32_1.pwd".
     * createSkillItem relies on this pairing, so an entry added to or removed from one array must
     * be matched in the other at the same index.
     */
    private static String[] actionCodes = new String[]{"1;1", "1f;1f", "2;2", "2f;2f", "3;3", "3f;3f", "4;014tx", "5;5", "5f;5f", "6;6", "6f;6f", "7;7", "7f;7f", "8;8", "8f;8f", "9;9", "10;10", "11;11", "11f;11f", "12;12", "12f;12f", "14;14", "15;15", "16;16", "16f;16f", "17;17", "17f;17f", "18;18", "19;19", "20;20", "21;21", "21f;21f", "22;22", "22f;22", "23;23", "23f;23", "24;18", "002tx;011", "002txf;011_f", "003tx;05", "007tx;06", "4;014tx", "024tx;010", "025tx;02", "31;24", "32;32_2,32_1", "32f;32_2,32_3", "001tx;07", "25tx;25", "222;22", "222f;22", "223;23", "223f;23"};
    /**
     * One row per effect variant. Column 0 is the skill or effect id, column 1 says where the
     * effect plays (0 on the acting unit, any other value on each target), column 2 is the tick
     * within a step on which it fires, and column 3 is the side filter used by createSkillItem (0
     * matches any side). Ids with two rows, such as 1, give side 1 the first code and side 2 the
     * second. fillMatrix reads columns 1 and 2 from the first row whose id matches, without
     * looking at the side filter.
     */
    private static byte[][] actionFlags = new byte[][]{{1, 1, 3, 1}, {1, 1, 3, 2}, {2, 1, 3, 1}, {2, 1, 3, 2}, {3, 1, 1, 1}, {3, 1, 1, 2}, {4, 0, 1, 0}, {5, 1, 3, 1}, {5, 1, 3, 2}, {6, 0, 1, 1}, {6, 0, 1, 2}, {7, 0, 1, 1}, {7, 0, 1, 2}, {8, 0, 1, 1}, {8, 0, 1, 2}, {9, 0, 1, 0}, {10, 0, 1, 0}, {11, 0, 1, 1}, {11, 0, 1, 2}, {12, 1, 2, 1}, {12, 1, 2, 2}, {14, 1, 2, 0}, {15, 0, 1, 0}, {16, 1, 3, 1}, {16, 1, 3, 2}, {17, 1, 3, 1}, {17, 1, 3, 2}, {18, 1, 3, 0}, {19, 1, 3, 0}, {20, 1, 3, 0}, {21, 0, 3, 1}, {21, 0, 3, 2}, {22, 0, 1, 1}, {22, 0, 1, 2}, {23, 0, 1, 1}, {23, 0, 1, 2}, {24, 0, 6, 0}, {25, 0, 1, 1}, {25, 0, 1, 2}, {26, 1, 3, 0}, {27, 1, 3, 0}, {28, 1, 3, 0}, {29, 1, 3, 0}, {30, 1, 3, 0}, {31, 1, 3, 0}, {32, 0, 1, 1}, {32, 0, 1, 2}, {33, 1, 1, 0}, {34, 1, 10, 0}, {35, 0, 1, 1}, {35, 0, 1, 2}, {36, 0, 1, 1}, {36, 0, 1, 2}};
    /**
     * Effect codes paired by index with targetFlags, in the same "A;B" format that buildAction
     * reads for actionCodes; the two arrays must stay the same length and order.
     */
    private static String[] targetCodes = new String[]{"004tx;01", "006tx;012", "009tx;015", "011TX;013", "0252;02", "13;13", "13;13f", "010TX;014", "142;14"};
    /**
     * Column 0 is the id matched by createItem, column 1 is copied into Resource.anim, and column
     * 2 is the side filter (0 matches any side).
     */
    private static byte[][] targetFlags = new byte[][]{{1, 1, 0}, {2, 1, 0}, {3, 0, 0}, {4, 0, 0}, {5, 1, 0}, {6, 1, 0}, {6, 1, 0}, {7, 0, 0}, {8, 1, 0}};
    /**
     * Wind-up and hit frame pairs for fillMatrix. readBattle picks the row from race - 1, adds 2
     * for kind 3 units, and adds 4 for other non-kind-2 units in skills. Row 6 is used for a job 1
     * kind-2 unit whose skill kind is 2. The race must keep the computed index within these seven
     * rows.
     */
    private static byte[][][] triggerTable = new byte[][][]{{{1, 8}, {2, 9}}, {{1, 8}, {2, 9}}, {{1, 8}, {2, 9}}, {{5, 12}, {6, 13}}, {{5, 8}, {6, 9}}, {{5, 8}, {6, 9}}, {{1, 8}, {1, 8}}};
    /**
     * Every unit in the battle, keyed by the string "kind:id", so kind 2 with id 15 gives "2:15".
     * load, findUnit and removeUnit each build this key the same way, so a change to the format
     * must be made in all three. The order of values() decides the order collectUnits returns and
     * which unit moveCursor falls back to.
     */
    private KeyValueMap unitMap;
    /**
     * Grid [row][column] for the side that holds the player or partner; its units have side 1.
     * load puts slot s at row s/3 and column s%3, so slot 4 lands at [1][1]. removeUnit nulls
     * cells, and processQueue drops the whole grid at teardown, after which moveCursor and
     * onSizeChanged must not run.
     */
    private Part[][] frontUnits;
    /**
     * Grid for the opposing side, whose units have side 2. Its rows are flipped: slot s goes to
     * row 1 - s/3 and column s%3, so slot 4 lands at [0][1] and slots 0 to 2 share row 1.
     * chooseTarget reads this grid directly when it picks a group.
     */
    private Part[][] backUnits;
    /**
     * Round results waiting to be played, in server order. readBattle appends entries,
     * processQueue removes them from the front one at a time, and the hit step of an attack peeks
     * at the head to decide what follows. Type -1 entries carry only events, and type -2 is the
     * round summary.
     */
    private ObjectList actionQueue;
    /**
     * Battle permissions read in load. Each one left false keeps its command button disabled for
     * the player and the partner.
     */
    private boolean canItem;
    private boolean canSkill;
    private boolean canFlee;
    private boolean canCatch;
    /**
     * Screen state, assigned only inside setState. Values used here: -1 closed, 1 player command,
     * 2 partner command, 3 waiting, 4 target cursor, 5 playing actions, 6 item dialog, 7 skill
     * dialog, 8 battle over. paint, handleKey and processQueue all branch on it.
     */
    private int state;
    /**
     * State before the last change. The back key in state 4 reads it to reopen the skill or item
     * dialog that led to the cursor.
     */
    private int previousState;
    /**
     * Vertical distance between units in a grid row, computed by onSizeChanged. It is static, so
     * the last computed value is shared by every instance.
     */
    private static int slotSpacing;
    private static GameCanvas menuManager;
    /**
     * Command buttons for the player (state 1) and the partner (state 2), built from itemKinds and
     * skillKinds in load. currentSlots points at whichever set is showing and is what getItems
     * hands to the command menu.
     */
    private MenuItem2[] playerCommands;
    private MenuItem2[] partnerCommands;
    private MenuItem2[] currentSlots;
    /**
     * Button kinds and icons for the player bar; skillKinds and skillIcons do the same for the
     * partner bar. Each pair is indexed together and filled in the static block. setItem reads the
     * kind: 0 opens the skill dialog, 1 and 5 need one living target on side 2, 3 opens the item
     * dialog, and 4 and 6 send at once.
     */
    private static int[] itemKinds;
    private static String[] itemIcons;
    private static int[] skillKinds;
    private static String[] skillIcons;
    /**
     * Deadline for choosing commands, in System.currentTimeMillis terms; 0 means no countdown.
     * setState starts it on entering state 1 or 2 while it is 0, readBattle resets it to 0, and
     * paint sends request 3619 once it runs out.
     */
    private long autoTimer;
    /**
     * Number of target entries the pending command sends. Every path in this class sets it to 1
     * before use.
     */
    private int targetCount;
    /**
     * Step within the current action. For attacks it is 0 wind-up, 1 hit and 2 a trailing pause;
     * other types use it as a plain tick count. It is static so that confirmEvent and onItemUsed
     * can check it.
     */
    private static int actionStep;
    /**
     * Tick counter within the current attack step, compared with effectFrame, turns and the
     * extra-effect counts. It is reset to 0 at each step change.
     */
    private static int actionRepeat;
    /**
     * Request being built for the current choice. createCommand starts it with the battle id, and
     * the target cursor may append targets before it is sent.
     */
    private ServerRequest pendingCommand;
    /**
     * Action being played in state 5. It is static so that confirmEvent and onItemUsed, which get
     * no screen reference, can reach it; processQueue sets it and paint clears it once
     * actionFinished is set.
     */
    private static AnimData currentAction;
    private boolean battleEnded;
    private CommandMenu commandMenu;
    /**
     * Length of the command countdown in seconds, read from the server in load.
     */
    private byte autoDelaySeconds;
    /**
     * Auto battle switch. Because it is static it carries over from one battle to the next.
     * handleKey toggles it and mirrors it into playerUnit.autoMode and GameData.autoBattleSetting;
     * while it is on, states 1 and 2 send request 3618 instead of waiting for menu input.
     */
    public static boolean autoBattle;
    private MenuItem2[] dialogItems;
    private String banner;
    private Dialog itemDialog;
    private Dialog skillDialog;
    /**
     * Whether the two specials, hotkey ids -1 and -2, may be used. They are read in load and
     * refreshed by readBattle each round; drawSkillBar shades the specials by them and useSkill
     * sends a special only when its flag is set.
     */
    private boolean specialAReady;
    private boolean specialBReady;
    private boolean isWon;
    private int battleId;
    private Part playerUnit;
    private Part partnerUnit;
    /**
     * Whether the player and the partner have already committed a command this round;
     * chooseNextTurn asks the first one still false. readBattle clears both, and onButtonReleased
     * clears one during the countdown.
     */
    private boolean playerReady;
    private boolean partnerReady;
    private boolean showTimer;
    /**
     * Reward found by readBattle after a win. processQueue shows it at end tick 14 and then clears
     * it; being static, it stays set until that tick.
     */
    public static Reward pendingReward;
    /**
     * Cursor position as saved by moveCursor: the grid side index is slotCol >> 1, and the index
     * within that side is slotRow * 2 + slotCol % 2. For example, slotCol 3 with slotRow 2 means
     * side index 1 and index 5.
     */
    private int slotCol;
    private int slotRow;
    /**
     * targetSide is the side filter for isValidTarget (1 own side, 2 opposing side, 3 either);
     * targetMode is 1 while the player chooses and 2 for the partner, and selects the request
     * code, the charges and the hotkeys; actionKind is the validity rule passed to isValidTarget
     * and, when 4, switches the cursor to group mode.
     */
    private byte targetSide;
    private byte targetMode;
    private byte actionKind;
    /**
     * Seven hotkey slots for the partner, built in load only when a partner unit exists.
     */
    private MenuItem2[] partnerHotkeys;
    public BattleMap battleMap;
    /**
     * Rounds left before items of subType 1 (the Atk charges) and subType 2 (the Skill charges)
     * can be used again by the player and the partner. readBattle sets them from type 3 actions,
     * processQueue lowers each by one per round, and drawSkillBar shades the specials by them.
     */
    private byte playerAtkCharge;
    private byte playerSkillCharge;
    private byte partnerAtkCharge;
    private byte partnerSkillCharge;
    /**
     * Set after the first paint has preloaded the shared effect and every unit model.
     */
    private boolean initialized;
    /**
     * confirmPending records that confirmEvent has reported for the current attack step;
     * pendingEffects counts effects started and not yet reported back through onItemUsed or
     * released on their tick. An attack step ends only when confirmPending is set and
     * pendingEffects is back to 0, so every increment needs a matching decrement or playback stays
     * on that step.
     */
    private static boolean confirmPending;
    private static byte pendingEffects;
    /**
     * Set when currentAction has played out. paint then clears currentAction, and processQueue
     * resets this flag when it dequeues the next entry.
     */
    private boolean actionFinished = false;
    /**
     * Frame counter for the dots of the wait bar, cycling through 0 to 39.
     */
    private int waitDots;
    private boolean escaped;
    /**
     * Paint ticks spent in state 8. processQueue waits until it reaches 14; an escape starts it at
     * 13, so the wait is skipped.
     */
    private int endCounter;
    /**
     * Group chosen in group mode, written after a -1 byte when a group command is sent.
     */
    private byte targetGroup;
    /**
     * Unit under the target cursor, set by moveCursor and cleared by clearTargets; its kind and id
     * are written when a single-target choice is confirmed.
     */
    private Part selectedUnit;

    /**
     * Builds an empty screen with a fresh unit map and two 2x3 grids. Every player and partner
     * skill's cooldown is set to 0 so that load can then apply only the cooldowns the server
     * lists.
     */
    private FightScreen() {
        this.itemDialog = null;
        this.skillDialog = null;
        menuManager = GameCanvas.getInstance();
        this.unitMap = new KeyValueMap();
        this.frontUnits = new Part[2][3];
        this.backUnits = new Part[2][3];
        for (int i = 0; i < GameData.skills.size(); ++i) {
            MenuItem2 action = (MenuItem2)GameData.skills.get(i);
            action.cooldown = 0;
        }
        for (int j = 0; j < GameData.partnerData.skills.size(); ++j) {
            MenuItem2 action = (MenuItem2)GameData.partnerData.skills.get(j);
            action.cooldown = 0;
        }
    }

    /**
     * During the command countdown (autoTimer above 0), button 2 withdraws the player's ready mark
     * and button 3 the partner's, and chooseNextTurn then reopens that unit's command menu. If a
     * command menu is already showing, it is left as it is; outside the countdown the release is
     * ignored.
     */
    public final void onButtonReleased(byte b2) {
        if (this.autoTimer <= 0L) {
            return;
        }
        if (b2 == 2) {
            this.playerReady = false;
            if (this.state == 1 || this.state == 2) {
                return;
            }
            this.chooseNextTurn();
        } else if (b2 == 3) {
            this.partnerReady = false;
            if (this.state == 1 || this.state == 2) {
                return;
            }
            this.chooseNextTurn();
        }
    }

    /**
     * Returns early when n equals the current state, so entry work such as resetting the menu or
     * starting the countdown is not repeated. States without a case here (4, 6, 7, 8 and -1) only
     * record the change in previousState and state.
     */
    public final void setState(int n) {
        if (this.state == n) {
            return;
        }
        switch (n) {
            case 1: {
                // The countdown starts only if none is running, so moving from the player's menu
                // to the partner's within one round keeps one deadline.
                this.targetMode = 1;
                this.playerReady = true;
                if (this.currentSlots != this.playerCommands) {
                    this.currentSlots = this.playerCommands;
                    if (this.commandMenu != null) {
                        this.commandMenu.reset();
                        this.commandMenu.refresh();
                    }
                }
                this.clearTargets();
                if (this.autoTimer <= 0L) {
                    this.setUnitsActive(true);
                    this.autoTimer = System.currentTimeMillis() + this.autoDelaySeconds * 1000;
                }
                // Coming back from a dialog state to the command menu removes that dialog's
                // screen.
                if (this.state == 6 && this.itemDialog != null) {
                    menuManager.removeScreen(this.itemDialog);
                }
                if (this.state == 7 && this.skillDialog != null) {
                    menuManager.removeScreen(this.skillDialog);
                }
                // In auto mode the state is recorded before chooseNextTurn. That call sees both
                // units ready, as set by sendAutoBattle, and moves on to state 3; assigning the
                // state first makes that transition record 1 as previousState.
                if (!autoBattle) break;
                this.sendAutoBattle();
                this.previousState = this.state;
                this.state = n;
                this.chooseNextTurn();
                return;
            }
            case 2: {
                // Same entry steps as state 1, but for the partner: targetMode 2 selects request
                // 3617, the partner's buttons and the partner's hotkeys.
                this.targetMode = 2;
                this.partnerReady = true;
                if (this.currentSlots != this.partnerCommands) {
                    this.currentSlots = this.partnerCommands;
                    if (this.commandMenu != null) {
                        this.commandMenu.reset();
                        this.commandMenu.refresh();
                    }
                }
                this.clearTargets();
                if (this.autoTimer <= 0L) {
                    this.setUnitsActive(true);
                    this.autoTimer = System.currentTimeMillis() + this.autoDelaySeconds * 1000;
                }
                if (this.state == 6 && this.itemDialog != null) {
                    menuManager.removeScreen(this.itemDialog);
                }
                if (this.state == 7 && this.skillDialog != null) {
                    menuManager.removeScreen(this.skillDialog);
                }
                if (autoBattle) {
                    this.sendAutoBattle();
                    this.previousState = this.state;
                    this.state = n;
                    this.chooseNextTurn();
                    return;
                }
                break;
            }
            case 3: {
                // Waiting is refused during playback (5) and after the end (8). A chooseNextTurn
                // made then, when neither unit needs input, leaves the state as it is.
                if (this.state == 5) {
                    return;
                }
                if (this.state == 8) {
                    return;
                }
                this.clearTargets();
                if (this.itemDialog != null) {
                    menuManager.removeScreen(this.itemDialog);
                }
                if (this.skillDialog == null) break;
                menuManager.removeScreen(this.skillDialog);
                break;
            }
            case 5: {
                // Playback sets every unit except kind 1 units inactive, drops the selection marks
                // and closes any open dialog.
                this.setUnitsActive(false);
                this.clearTargets();
                if (this.itemDialog != null) {
                    menuManager.removeScreen(this.itemDialog);
                }
                if (this.skillDialog == null) break;
                menuManager.removeScreen(this.skillDialog);
                break;
            }
        }
        this.previousState = this.state;
        this.state = n;
    }

    /**
     * Sets the active flag on every unit except kind 1 units, which keep theirs.
     */
    private void setUnitsActive(boolean bl) {
        Object[] objectArray = this.unitMap.values();
        for (int i = 0; i < objectArray.length; ++i) {
            Part part = (Part)objectArray[i];
            if (part.kind == 1) continue;
            part.active = bl;
        }
    }

    /**
     * Calls returnHome on every unit in the map.
     */
    private void refreshUnits() {
        Object[] objectArray = this.unitMap.values();
        for (int i = 0; i < objectArray.length; ++i) {
            Part part = (Part)objectArray[i];
            part.returnHome();
        }
    }

    /**
     * Clears the active flag of the unit with this kind and id; an unknown unit is ignored.
     */
    public final void clearUnitFlag(byte by, long l) {
        Part part = this.findUnit(by, l);
        if (part != null) {
            part.active = false;
        }
    }

    /**
     * Builds a screen from the battle-start message. The fields are read strictly in order, so the
     * message layout and this sequence must match field for field. Any exception, a read failure
     * included, returns null and discards the half-built screen.
     */
    public static final FightScreen load(InputMessage inputMessage) {
        try {
            GameData.battleFlags.restedHp = true;
            GameData.battleFlags.restedMp = false;
            GameData.battleFlags.restedSp = false;
            FightScreen fightScreen = new FightScreen();
            if (SceneManager.debugMode) {
                ImageLoader.getInstance().load("/ui/n/14.png", true, false);
            }
            fightScreen.battleId = inputMessage.readInt();
            fightScreen.actionQueue = new ObjectList();
            fightScreen.autoDelaySeconds = inputMessage.readByte();
            fightScreen.canItem = inputMessage.readBoolean();
            fightScreen.canSkill = inputMessage.readBoolean();
            fightScreen.canFlee = inputMessage.readBoolean();
            fightScreen.canCatch = inputMessage.readBoolean();
            // For info type 4 the banner text is split on newlines. A single line becomes the
            // banner, while two or more lines set GameState's title and subtitle and leave banner
            // null, so paint draws no banner.
            if (GameState.info.type == 4) {
                String[] stringArray;
                if ((stringArray = Colors.split(GameConfig.font, inputMessage.readString(), '\n', 10000)).length < 2) {
                    fightScreen.banner = stringArray[0];
                } else {
                    GameState.getInstance().titleText = stringArray[0];
                    GameState.getInstance().subtitleText = stringArray[1];
                }
            } else {
                fightScreen.banner = inputMessage.readString();
            }
            // The hint text is split on newlines and wrapped to the screen width minus 10.
            GameState.hints = Colors.split(GameConfig.font, inputMessage.readString(), '\n', GameConfig.screenWidth - 10);
            fightScreen.specialAReady = inputMessage.readBoolean();
            fightScreen.specialBReady = inputMessage.readBoolean();
            // Optional cooldown block. Each listed id, read as an int, updates the first player
            // skill with that id, and unknown ids are skipped. The player's two charges follow,
            // then an optional partner block in the same form.
            if (inputMessage.readBoolean()) {
                byte count = inputMessage.readByte();
                for (int n = 0; n < count; ++n) {
                    long id = inputMessage.readInt();
                    byte cooldown = inputMessage.readByte();
                    for (int i = 0; i < GameData.skills.size(); ++i) {
                        MenuItem2 action = (MenuItem2)GameData.skills.get(i);
                        if (action.id != id) continue;
                        action.cooldown = cooldown;
                        break;
                    }
                }
                fightScreen.playerAtkCharge = inputMessage.readByte();
                fightScreen.playerSkillCharge = inputMessage.readByte();
                if (inputMessage.readBoolean()) {
                    byte partnerCount = inputMessage.readByte();
                    for (int i = 0; i < partnerCount; ++i) {
                        long id = inputMessage.readInt();
                        byte cooldown = inputMessage.readByte();
                        for (int j = 0; j < GameData.partnerData.skills.size(); ++j) {
                            MenuItem2 action = (MenuItem2)GameData.partnerData.skills.get(j);
                            if (action.id != id) continue;
                            action.cooldown = cooldown;
                            break;
                        }
                    }
                    fightScreen.partnerAtkCharge = inputMessage.readByte();
                    fightScreen.partnerSkillCharge = inputMessage.readByte();
                }
            }
            // Two sides follow, each a count byte and then that many units. A side counts as the
            // own side if any of its units is the player (kind 2 with the player id) or the
            // partner (kind 3 with the partner id).
            for (int i = 0; i < 2; ++i) {
                Part[] partArray = new Part[inputMessage.readByte()];
                boolean bl = false;
                for (int j = 0; j < partArray.length; ++j) {
                    Part part = new Part();
                    partArray[j] = part;
                    part.kind = inputMessage.readByte();
                    part.id = inputMessage.readLong();
                    part.name = inputMessage.readString();
                    part.slot = inputMessage.readByte();
                    // The slot decides the priority that alignToNeighbor uses to pick which target
                    // to stand beside: slot 1 gives 4, slot 4 gives 3, slots 0 and 2 give 2, slots
                    // 3 and 5 give 1, and any other slot leaves the default.
                    switch (part.slot) {
                        case 0: 
                        case 2: {
                            part.priority = 2;
                            break;
                        }
                        case 1: {
                            part.priority = 4;
                            break;
                        }
                        case 3: 
                        case 5: {
                            part.priority = 1;
                            break;
                        }
                        case 4: {
                            part.priority = 3;
                        }
                    }
                    part.maxHp = inputMessage.readInt();
                    part.hp = inputMessage.readInt();
                    part.maxMp = inputMessage.readInt();
                    part.mp = inputMessage.readInt();
                    part.race = inputMessage.readByte();
                    // Kind 2 units carry job, subJob and rank before their model; other kinds load
                    // their model through FallbackPacketHandler, and kind 1 also carries a variant
                    // byte. The fields differ by kind, so this branch must follow the message
                    // layout exactly.
                    if (part.kind == 2) {
                        part.job = inputMessage.readByte();
                        part.subJob = inputMessage.readByte();
                        part.rank = inputMessage.readByte();
                        part.model = new ResourceSet(part.id, true).load(inputMessage);
                    } else {
                        part.model = FallbackPacketHandler.load(inputMessage, part.id, part.kind == 1 ? Part.fallbackFlag : true);
                        if (part.kind == 1) {
                            part.variant = inputMessage.readByte();
                        }
                    }
                    // An optional event list follows each unit and is applied to it at once.
                    Bone bone = FightScreen.readEvent(inputMessage);
                    if (bone != null) {
                        bone.part = part;
                        bone.apply();
                    }
                    if (part.kind == 2 && part.id == GameData.getPlayerId()) {
                        fightScreen.playerUnit = part;
                        bl = true;
                    } else if (part.kind == 3 && GameData.partnerData != null && part.id == GameData.partnerData.id) {
                        fightScreen.partnerUnit = part;
                        bl = true;
                    }
                    fightScreen.unitMap.put(new StringBuffer().append(part.kind).append(":").append(part.id).toString(), part);
                }
                // the side holding the player or its partner goes to the front rows
                if (bl) {
                    for (int j = 0; j < partArray.length; ++j) {
                        int n = partArray[j].slot / 3;
                        partArray[j].side = 1;
                        int n3 = partArray[j].slot % 3;
                        fightScreen.frontUnits[n][n3] = partArray[j];
                        fightScreen.updateUnitFrame(partArray[j]);
                    }
                    continue;
                }
                // Opposing units get side 2 and the flipped row, so their slots 0 to 2 go to row
                // 1. With the onSizeChanged layout and its usual 40 px inset, this puts slots 0 to
                // 2 of both sides in the inner column: front row 0 at x = width - 70 and back row
                // 1 at x 70.
                for (int j = 0; j < partArray.length; ++j) {
                    int n = 1 - partArray[j].slot / 3;
                    partArray[j].side = 2;
                    int n4 = partArray[j].slot % 3;
                    fightScreen.backUnits[n][n4] = partArray[j];
                    fightScreen.updateUnitFrame(partArray[j]);
                }
            }
            // One button per itemKinds entry, in the same order.
            fightScreen.playerCommands = new MenuItem2[itemKinds.length];
            for (int i = 0; i < itemKinds.length; ++i) {
                MenuItem2 action = new MenuItem2();
                action.type = itemKinds[i];
                action.icon = itemIcons[i];
                fightScreen.playerCommands[i] = action;
                // A button stays disabled when its permission is off: kind 0 needs canSkill, 3
                // canItem, 4 canFlee, 5 canCatch. Other kinds are always enabled.
                if (!fightScreen.canSkill && itemKinds[i] == 0 || !fightScreen.canItem && itemKinds[i] == 3 || !fightScreen.canFlee && itemKinds[i] == 4 || !fightScreen.canCatch && itemKinds[i] == 5) continue;
                action.enabled = true;
            }
            fightScreen.partnerCommands = new MenuItem2[skillKinds.length];
            for (int i = 0; i < skillKinds.length; ++i) {
                MenuItem2 action = new MenuItem2();
                action.type = skillKinds[i];
                action.icon = skillIcons[i];
                fightScreen.partnerCommands[i] = action;
                // Partner buttons follow the same permission rule as the player's buttons; the
                // kind -1 slot matches no rule and so is enabled.
                if (!fightScreen.canSkill && skillKinds[i] == 0 || !fightScreen.canItem && skillKinds[i] == 3 || !fightScreen.canFlee && skillKinds[i] == 4 || !fightScreen.canCatch && skillKinds[i] == 5) continue;
                action.enabled = true;
            }
            // Picks the first state, the player's command menu if the player is alive.
            // chooseNextTurn reads playerUnit.hp, so the message must include the player's unit,
            // or this throws and load returns null. commandMenu does not exist yet, so setState
            // skips its reset; if no command state was chosen, currentSlots falls back to the
            // player buttons so the menu has items.
            fightScreen.chooseNextTurn();
            if (fightScreen.currentSlots == null) {
                fightScreen.currentSlots = fightScreen.playerCommands;
            }
            fightScreen.commandMenu = new CommandMenu(fightScreen);
            fightScreen.playerUnit.autoMode = GameData.autoBattleSetting;
            GameCanvas.getInstance().setWaiting(false);
            // Each partner skill of category 1 takes the hotkey slot equal to its index in the
            // partner skill list. Slots 5 and 6 are then set to the two specials, ids -1 and -2,
            // replacing anything placed there.
            if (fightScreen.partnerUnit != null) {
                fightScreen.partnerHotkeys = new MenuItem2[7];
                for (int i = 0; i < GameData.partnerData.skills.size(); ++i) {
                    MenuItem2 action = (MenuItem2)GameData.partnerData.skills.get(i);
                    if (action.category != 1) continue;
                    fightScreen.partnerHotkeys[i] = action;
                }
                MenuItem2 action = new MenuItem2();
                action.id = -1L;
                action.icon = "/ui/5.png";
                fightScreen.partnerHotkeys[5] = action;
                MenuItem2 action2 = new MenuItem2();
                action2.id = -2L;
                action2.icon = "/ui/6.png";
                fightScreen.partnerHotkeys[6] = action2;
            }
            // The map id names the file, so id 3 loads "/fb/3.mapg" sized to the screen. A null
            // map is allowed: paint then skips drawing it and onSizeChanged uses its map-less
            // layout.
            byte mapId = inputMessage.readByte();
            fightScreen.battleMap = BattleMap.load("/fb/", new StringBuffer().append(mapId).append(".mapg").toString(), GameConfig.screenWidth, GameConfig.screenHeight, false);
            if (fightScreen.battleMap != null) {
                fightScreen.battleMap.scrollTo(GameConfig.offsetX, 0, true);
            }
            return fightScreen;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Looks a unit up by its "kind:id" key and returns null when there is none; readAction stores
     * such a null as is, and processQueue skips it.
     */
    private Part findUnit(byte by, long l) {
        Object object = this.unitMap.get(new StringBuffer().append(by).append(":").append(l).toString());
        return object != null ? (Part)object : null;
    }

    /**
     * Finds the first targetFlags row whose id is n and whose side filter is 0 or equal to by,
     * builds that row's code and stamps its anim value. Returns null when no row matches.
     */
    public static Resource createItem(int n, byte by) {
        for (int i = 0; i < targetFlags.length; ++i) {
            if (targetFlags[i][0] != n || targetFlags[i][2] != 0 && targetFlags[i][2] != by) continue;
            Resource resource = FightScreen.buildAction(targetCodes[i]);
            resource.anim = targetFlags[i][1];
            return resource;
        }
        return null;
    }

    /**
     * Same search over actionFlags, with column 3 as the side filter. createSkillItem(1, 2) skips
     * row 0 (filter 1) and takes row 1 with code "1f;1f"; createSkillItem(31, 1) matches filter 0
     * and gives "31;24". An id with no row, such as 13, returns null, which the effect loops in
     * paint check before use.
     */
    private static Resource createSkillItem(int n, byte by) {
        for (int i = 0; i < actionFlags.length; ++i) {
            if (actionFlags[i][0] != n || actionFlags[i][3] != 0 && actionFlags[i][3] != by) continue;
            return FightScreen.buildAction(actionCodes[i]);
        }
        return null;
    }

    /**
     * Builds a type-1 resource with id 0 from one code string; see actionCodes for the format.
     * Each name after the semicolon is rewritten in place to its full pwd path.
     */
    private static Resource buildAction(String string) {
        Resource resource = new Resource(0L, true);
        resource.type = 1;
        String[] stringArray = Colors.split(GameConfig.font, string, ';', 10000);
        resource.path = new StringBuffer().append("/j/").append(stringArray[0]).append(".aef").toString();
        resource.passwordFiles = Colors.split(GameConfig.font, stringArray[1], ',', 10000);
        for (int i = 0; i < resource.passwordFiles.length; ++i) {
            String string2 = resource.passwordFiles[i];
            resource.passwordFiles[i] = new StringBuffer().append("/j/").append(string2).append(".pwd").toString();
        }
        return resource;
    }

    /**
     * Fills a Matrix for one action. windUpAnim (wind-up) and hitAnim (hit) come from one table row,
     * using column 1 for side 1 and column 0 otherwise. For example, triggerTable row 0 on side 1
     * gives 8 and 9. The return value is always -1 and is not used by any caller.
     */
    private byte fillMatrix(Part part, byte by, Matrix matrix, byte[][] byArray, int n, int n2, int n3) {
        if (part.side == 1) {
            matrix.windUpAnim = byArray[0][1];
            matrix.hitAnim = byArray[1][1];
        } else {
            matrix.windUpAnim = byArray[0][0];
            matrix.hitAnim = byArray[1][0];
        }
        matrix.kind = by;
        // A positive skill id also takes effectSide and effectFrame from the first actionFlags row
        // with that id, whatever its side filter. Skill 12 gives effectSide 1 and effectFrame 2,
        // so in the wind-up step its effect fires on tick 2 on each target.
        if (n > 0) {
            matrix.skillId = n;
            for (int i = 0; i < actionFlags.length; ++i) {
                if (actionFlags[i][0] != n) continue;
                matrix.effectSide = actionFlags[i][1];
                matrix.effectFrame = actionFlags[i][2];
                break;
            }
        }
        // The two extra effect ids are kept in order, skipping any that are 0 or less: (21, 0)
        // gives {21} and (0, 7) gives {7}. For each one, values takes column 1 and counts column 2
        // of the first matching actionFlags row. A 0 in column 2 is written back as 1 in the
        // shared static table, so it reads as 1 for every later action too.
        int[] nArray = null;
        if (n2 > 0 && n3 > 0) {
            nArray = new int[2];
            nArray[0] = n2;
            nArray[1] = n3;
        } else if (n2 > 0) {
            nArray = new int[]{n2};
        } else if (n3 > 0) {
            nArray = new int[]{n3};
        }
        if (nArray != null && nArray.length > 0) {
            matrix.values = new byte[nArray.length];
            matrix.counts = new byte[nArray.length];
            matrix.ids = nArray;
            for (int i = 0; i < nArray.length; ++i) {
                for (int j = 0; j < actionFlags.length; ++j) {
                    if (actionFlags[j][0] != nArray[i]) continue;
                    matrix.values[i] = actionFlags[j][1];
                    if (actionFlags[j][2] == 0) {
                        actionFlags[j][2] = 1;
                    }
                    matrix.counts[i] = actionFlags[j][2];
                    break;
                }
            }
        }
        return -1;
    }

    /**
     * Reads a list of typed values ended by -1; a list that starts with -1 gives null. Type 2
     * reads a string and a byte into a MenuItem2, types 3 to 5 a string, types 6 and 7 an int,
     * types 8 and 9 a byte taken as 0 to 255, and any other type reads nothing and stores null.
     * The scratch arrays hold 30 entries, so at most 30 may come before the terminator; the result
     * is trimmed to the entries read.
     */
    private static Bone readEvent(InputMessage inputMessage) throws IOException {
        byte by = inputMessage.readByte();
        if (by != -1) {
            int n = 0;
            Bone bone = new Bone();
            byte[] byArray = new byte[30];
            Object[] objectArray = new Object[30];
            do {
                byArray[n] = by;
                switch (by) {
                    case 2: {
                        MenuItem2 action = new MenuItem2();
                        action.icon = inputMessage.readString();
                        action.cooldown = inputMessage.readByte();
                        objectArray[n] = action;
                        break;
                    }
                    case 3: 
                    case 4: 
                    case 5: {
                        objectArray[n] = inputMessage.readString();
                        break;
                    }
                    case 6: 
                    case 7: {
                        objectArray[n] = new Integer(inputMessage.readInt());
                        break;
                    }
                    case 8: 
                    case 9: {
                        objectArray[n] = new Integer(inputMessage.readByte() & 255);
                    }
                }
                ++n;
            } while ((by = inputMessage.readByte()) != -1);
            if (n > 0) {
                bone.types = new byte[n];
                bone.values = new Object[n];
                System.arraycopy(byArray, 0, bone.types, 0, n);
                System.arraycopy(objectArray, 0, bone.values, 0, n);
            }
            return bone;
        }
        return null;
    }

    /**
     * Reads a count and then that many pairs of unit key and event list. Each non-null event is
     * bound to its unit, which is null if the key is unknown. With no AnimData given, the events
     * are queued at once as a type -1 entry; otherwise they are attached to the given action,
     * which readBattle queues right after. A count of 0 or less reads nothing more and queues
     * nothing.
     */
    private void readAction(InputMessage inputMessage, AnimData animData) throws IOException {
        Part part;
        byte by = inputMessage.readByte();
        if (by > 0) {
            Bone[] boneArray = new Bone[by];
            for (int i = 0; i < boneArray.length; ++i) {
                part = this.findUnit(inputMessage.readByte(), inputMessage.readLong());
                boneArray[i] = FightScreen.readEvent(inputMessage);
                if (boneArray[i] == null) continue;
                boneArray[i].part = part;
            }
            if (animData == null) {
                animData = new AnimData();
                animData.type = -1;
                this.actionQueue.add(animData);
            }
            animData.bones = boneArray;
        }
    }

    /**
     * Reads one round of results and appends them to actionQueue. Both ready flags and autoTimer
     * are reset first, so the next command state starts a fresh countdown. The stream is a run of
     * typed entries ended by -1, each type except 0 naming its acting unit; after that comes
     * either the next round's data with a type -2 summary or, when battleEnded, the final results.
     */
    public final void readBattle(InputMessage inputMessage) throws IOException {
        this.playerReady = false;
        this.partnerReady = false;
        this.autoTimer = 0L;
        this.battleId = inputMessage.readInt();
        byte type;
        while ((type = inputMessage.readByte()) != -1) {
            // Type 0 carries only events and is queued as its own type -1 entry.
            if (type == 0) {
                this.readAction(inputMessage, null);
                continue;
            }
            AnimData animData = new AnimData();
            animData.type = type;
            animData.part = this.findUnit(inputMessage.readByte(), inputMessage.readLong());
            switch (type) {
                // Type 6 sets a fixed label and then falls into type 1, reading the same
                // one-target payload.
                case 6: {
                    animData.label = "\u53cd\u51fb";
                }
                case 1: {
                    animData.matrix = new Matrix();
                    animData.allocate(1);
                    animData.parts[0] = this.findUnit(inputMessage.readByte(), inputMessage.readLong());
                    // For the target: a flag byte, then an encoding byte. 1 carries one HP value
                    // in offsets, 2 one MP value in matrices, and 3 both; applyDamage later
                    // applies offsets as HP and matrices as MP changes.
                    animData.flags[0] = inputMessage.readByte();
                    switch (inputMessage.readByte()) {
                        case 1: {
                            animData.offsets[0] = new int[1];
                            animData.offsets[0][0] = inputMessage.readInt();
                            break;
                        }
                        case 2: {
                            animData.matrices[0] = new int[1];
                            animData.matrices[0][0] = inputMessage.readInt();
                            break;
                        }
                        case 3: {
                            animData.offsets[0] = new int[1];
                            animData.offsets[0][0] = inputMessage.readInt();
                            animData.matrices[0] = new int[1];
                            animData.matrices[0][0] = inputMessage.readInt();
                        }
                    }
                    // Plain attacks always take three ticks in the hit step. fillMatrix gets the
                    // race as its kind argument here, so a race 1 attacker also runs
                    // alignToNeighbor. Row choice: kind 3 uses race + 1 and the others race - 1,
                    // so a kind 3 race 1 unit uses row 2, whose frames on side 1 are 8 and 9.
                    animData.matrix.turns = 3;
                    if (animData.part.kind == 3) {
                        this.fillMatrix(animData.part, animData.part.race, animData.matrix, triggerTable[animData.part.race - 1 + 2], 0, 0, 0);
                        break;
                    }
                    // Kind 2 units add one extra effect by job: job 1 gives 21, job 2 gives 32,
                    // job 3 gives 23 for subJob 1 and 36 otherwise, job 4 gives 22 or 35 the same
                    // way, and other jobs give none. Id 21's first row is {21, 0, 3, 1}, so it
                    // plays on the attacker at hit tick 3, using "21;21" on side 1 and "21f;21f"
                    // on side 2.
                    if (animData.part.kind == 2) {
                        int n7 = 0;
                        if (animData.part.job == 1) {
                            n7 = 21;
                        } else if (animData.part.job == 3) {
                            n7 = animData.part.subJob == 1 ? 23 : 36;
                        } else if (animData.part.job == 2) {
                            n7 = 32;
                        } else if (animData.part.job == 4) {
                            n7 = animData.part.subJob == 1 ? 22 : 35;
                        }
                        this.fillMatrix(animData.part, animData.part.race, animData.matrix, triggerTable[animData.part.race - 1], 0, n7, 0);
                        break;
                    }
                    this.fillMatrix(animData.part, animData.part.race, animData.matrix, triggerTable[animData.part.race - 1], 0, 0, 0);
                    break;
                }
                case 2: {
                    // Skill actions: an int that is skipped, the label, the hit-step tick count,
                    // the skill id and two extra effect ids as unsigned bytes, and a kind byte
                    // stored in matrix.kind, where 1 moves the attacker beside its target.
                    animData.matrix = new Matrix();
                    inputMessage.readInt();
                    animData.label = inputMessage.readString();
                    animData.matrix.turns = inputMessage.readByte();
                    animData.skillFlag = 1;
                    short s = (short)(inputMessage.readByte() & 255);
                    short s1 = (short)(inputMessage.readByte() & 255);
                    short s2 = (short)(inputMessage.readByte() & 255);
                    byte by5 = inputMessage.readByte();
                    if (animData.part.kind == 3) {
                        this.fillMatrix(animData.part, by5, animData.matrix, triggerTable[animData.part.race - 1 + 2], s, s1, s2);
                    } else if (animData.part.kind == 2) {
                        if (animData.part.job == 1 && by5 == 2) {
                            this.fillMatrix(animData.part, by5, animData.matrix, triggerTable[6], s, s1, s2);
                        } else {
                            this.fillMatrix(animData.part, by5, animData.matrix, triggerTable[animData.part.race - 1], s, s1, s2);
                        }
                    } else {
                        this.fillMatrix(animData.part, by5, animData.matrix, triggerTable[animData.part.race - 1 + 4], s, s1, s2);
                    }
                    // hpGain and mpGain apply to the caster on the first wind-up tick; the targets
                    // follow, each with the same flag and encoding bytes as type 1.
                    animData.hpGain = inputMessage.readInt();
                    animData.mpGain = inputMessage.readInt();
                    animData.allocate(inputMessage.readByte());
                    for (int i = 0; i < animData.parts.length; ++i) {
                        animData.parts[i] = this.findUnit(inputMessage.readByte(), inputMessage.readLong());
                        animData.flags[i] = inputMessage.readByte();
                        switch (inputMessage.readByte()) {
                            case 1: {
                                animData.offsets[i] = new int[1];
                                animData.offsets[i][0] = inputMessage.readInt();
                                break;
                            }
                            case 2: {
                                animData.matrices[i] = new int[1];
                                animData.matrices[i][0] = inputMessage.readInt();
                                break;
                            }
                            case 3: {
                                animData.offsets[i] = new int[1];
                                animData.offsets[i][0] = inputMessage.readInt();
                                animData.matrices[i] = new int[1];
                                animData.matrices[i][0] = inputMessage.readInt();
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    // Type 3 changes one unit's HP and MP after a long that is skipped. The charge
                    // byte goes to the attack charge when HP rises and to the skill charge when
                    // only MP rises, and only for the player or the partner; the player gaining 50
                    // HP with charge 3 sets playerAtkCharge to 3.
                    inputMessage.readLong();
                    animData.hpChange = inputMessage.readInt();
                    animData.mpChange = inputMessage.readInt();
                    byte charge = inputMessage.readByte();
                    if (animData.part == this.playerUnit) {
                        if (animData.hpChange > 0) {
                            this.playerAtkCharge = charge;
                            break;
                        }
                        if (animData.mpChange > 0) {
                            this.playerSkillCharge = charge;
                        }
                        break;
                    }
                    if (animData.part == this.partnerUnit) {
                        if (animData.hpChange > 0) {
                            this.partnerAtkCharge = charge;
                            break;
                        }
                        if (animData.mpChange > 0) {
                            this.partnerSkillCharge = charge;
                        }
                    }
                    break;
                }
                case 4: {
                    // On success, parts[0] is the unit itself and parts[1] an optional companion;
                    // a negative kind byte means there is none and leaves parts[1] null.
                    animData.isFleeing = inputMessage.readBoolean();
                    if (animData.isFleeing) {
                        byte kind = inputMessage.readByte();
                        animData.parts = new Part[2];
                        animData.parts[0] = animData.part;
                        if (kind >= 0) {
                            animData.parts[1] = this.findUnit(kind, inputMessage.readLong());
                        }
                    }
                    break;
                }
                case 7: {
                    // Type 7 names one other unit; paint moves the actor onto its position.
                    animData.parts = new Part[1];
                    animData.parts[0] = this.findUnit(inputMessage.readByte(), inputMessage.readLong());
                    break;
                }
                case 8: {
                    // Type 8 names a unit, whether to remove it afterwards and a label to show on
                    // it.
                    animData.parts = new Part[1];
                    animData.parts[0] = this.findUnit(inputMessage.readByte(), inputMessage.readLong());
                    animData.removeTarget = inputMessage.readBoolean();
                    animData.label = inputMessage.readString();
                    break;
                }
            }
            // The action's events are read before it is queued so that they travel with it.
            this.readAction(inputMessage, animData);
            this.actionQueue.add(animData);
        }
        // When the battle goes on: the two specials, the player's cooldowns and then the partner's
        // (the partner count is always present here, unlike in load), then a type -2 summary with
        // the HP in offsets and MP in matrices that processQueue corrects each unit to. The
        // summary is queued before its rows are read and is filled in place; a row for an unknown
        // unit keeps a null part and is skipped.
        this.battleEnded = inputMessage.readBoolean();
        if (!this.battleEnded) {
            this.specialAReady = inputMessage.readBoolean();
            this.specialBReady = inputMessage.readBoolean();
            byte count = inputMessage.readByte();
            for (int n = 0; n < count; ++n) {
                long id = inputMessage.readInt();
                byte cooldown = inputMessage.readByte();
                for (int i = 0; i < GameData.skills.size(); ++i) {
                    MenuItem2 action = (MenuItem2)GameData.skills.get(i);
                    if (action.id != id) continue;
                    action.cooldown = cooldown;
                    break;
                }
            }
            byte partnerCount = inputMessage.readByte();
            for (int n = 0; n < partnerCount; ++n) {
                long id = inputMessage.readInt();
                byte cooldown = inputMessage.readByte();
                for (int i = 0; i < GameData.partnerData.skills.size(); ++i) {
                    MenuItem2 action = (MenuItem2)GameData.partnerData.skills.get(i);
                    if (action.id == id) {
                        action.cooldown = cooldown;
                        break;
                    }
                }
            }
            AnimData summary = new AnimData();
            summary.type = -2;
            this.actionQueue.add(summary);
            byte unitCount = inputMessage.readByte();
            summary.allocate(unitCount);
            for (int n = 0; n < unitCount; ++n) {
                summary.offsets[n] = new int[1];
                summary.matrices[n] = new int[1];
                Part part = this.findUnit(inputMessage.readByte(), inputMessage.readLong());
                int n4 = inputMessage.readInt();
                int n5 = inputMessage.readInt();
                if (part == null) continue;
                summary.parts[n] = part;
                summary.offsets[n][0] = n4;
                summary.matrices[n][0] = n5;
            }
            return;
        }
        // When the battle is over: the win flag, an optional player block (HP, MP and new skill
        // ranks by id), an optional partner HP and MP block, the end hints and, only after a win,
        // an optional reward id looked up in GameState as kind 3.
        this.isWon = inputMessage.readBoolean();
        if (inputMessage.readBoolean()) {
            GameData.hp = inputMessage.readInt();
            GameData.mp = inputMessage.readInt();
            byte by8 = inputMessage.readByte();
            for (int n = 0; n < by8; ++n) {
                int n6 = inputMessage.readInt();
                byte by10 = inputMessage.readByte();
                for (int i = 0; i < GameData.skills.size(); ++i) {
                    MenuItem2 action = (MenuItem2)GameData.skills.get(i);
                    if (n6 != action.id) continue;
                    action.rank = by10;
                    break;
                }
            }
        }
        if (inputMessage.readBoolean()) {
            GameData.partnerData.hp = inputMessage.readInt();
            GameData.partnerData.mp = inputMessage.readInt();
        }
        GameState.hints = Colors.split(GameConfig.font, inputMessage.readString(), '\n', GameConfig.screenWidth - 10);
        if (this.isWon && inputMessage.readBoolean()) {
            pendingReward = (Reward)GameState.getInstance().find((byte)3, inputMessage.readLong());
        }
        GameState.getInstance().pendingDialog = null;
    }

    /**
     * Draws one frame and, in state 5, advances the current action by one tick, so the paint rate
     * sets the animation speed. It ends by calling processQueue, so a finished action is replaced
     * within the same frame. State -1 draws nothing and skips processQueue.
     */
    public final void paint(Graphics graphics) {
        if (this.state == -1) {
            return;
        }
        Object[] objectArray = this.unitMap.values();
        // On the first frame only, the shared effect resource and every unit model are preloaded,
        // and each model is synced.
        if (!this.initialized) {
            FightScreen.createSpecialItem((byte)0).preload();
            for (int i = 0; i < objectArray.length; ++i) {
                Part part = (Part)objectArray[i];
                part.model.preload();
                part.syncModel();
            }
            this.initialized = true;
        }
        switch (this.state) {
            // Input and waiting states show the countdown for this frame only; showTimer is
            // cleared once drawing is done.
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 6: 
            case 7: {
                this.showTimer = true;
                break;
            }
            case 5: {
                if (currentAction == null) break;
                switch (currentAction.type) {
                    // Event-only entries apply their events on each tick and end on the third,
                    // after which every unit gets its resting frame back.
                    case -1: {
                        if (currentAction.bones != null) {
                            currentAction.applyBones();
                        }
                        if (++FightScreen.actionStep < 3) break;
                        FightScreen.actionStep = 0;
                        this.actionFinished = true;
                        for (int i = 0; i < objectArray.length; ++i) {
                            this.updateUnitFrame((Part)objectArray[i]);
                        }
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 6: {
                        if (currentAction.part == null) {
                            this.actionFinished = true;
                        }
                        AnimData action = currentAction;
                        Part part = action.part;
                        Part[] partArray = action.parts;
                        Matrix matrix = action.matrix;
                        // Attacks run in steps: 0 wind-up, 1 hit, and 2 a five-tick pause used
                        // only when an event-only entry follows. Each step counts ticks in
                        // actionRepeat and waits for confirmPending and pendingEffects before
                        // moving on.
                        switch (FightScreen.actionStep) {
                            case 0: {
                                // A unit with no HP that still acts is reported to the server with
                                // request 1111 and a text naming it, and playback goes on.
                                if (part.hp <= 0) {
                                    ServerRequest report = new ServerRequest(1111);
                                    report.writeString(new StringBuffer().append(part.name).append(" id = ").append(part.id).append(" \u53d8\u6210\u5893\u7891\u4e86\u8fd8\u60f3\u6253\u4eba\uff1f\uff1f\uff1f").toString());
                                    report.send();
                                }
                                ++FightScreen.actionRepeat;
                                part.actionLabel = action.label;
                                if (part.actionLabel == null || part.actionLabel.equals("")) {
                                    part.actionLabel = "\u653b\u51fb";
                                }
                                // First wind-up tick: start the wind-up animation and count each
                                // effect started in pendingEffects. Targets flagged 2 get the
                                // shared effect with anim 1, and if any target is flagged 1 or 2
                                // the attacker gets anim 2. A skill's HP and MP gains are applied
                                // here, and a skill id adds one count that its effect tick
                                // releases.
                                if (FightScreen.actionRepeat == 1) {
                                    confirmPending = false;
                                    part.setAnim(matrix.windUpAnim, (byte)1);
                                    part.lastAnim = matrix.windUpAnim;
                                    boolean bl = false;
                                    for (int i = 0; i < partArray.length; ++i) {
                                        if (action.flags[i] != 1 && action.flags[i] != 2) continue;
                                        bl = true;
                                        if (action.flags[i] != 2) continue;
                                        Resource resource = FightScreen.createSpecialItem((byte)1);
                                        resource.stage = 1;
                                        ++pendingEffects;
                                        partArray[i].applyItem(resource, (byte)1);
                                    }
                                    if (bl) {
                                        Resource resource = FightScreen.createSpecialItem((byte)2);
                                        resource.stage = 1;
                                        ++pendingEffects;
                                        part.applyItem(resource, (byte)1);
                                    }
                                    if (action.skillFlag > 0) {
                                        if (action.hpGain != 0) {
                                            part.changeHp((byte)4, action.hpGain);
                                        }
                                        if (action.mpGain != 0) {
                                            part.mp += action.mpGain;
                                        }
                                    }
                                    if (matrix.skillId != 0) {
                                        ++pendingEffects;
                                    }
                                }
                                // On tick effectFrame the skill's count is released. In debug mode
                                // the effect also plays, with effectSide 0 on the attacker (its
                                // own side as filter) and otherwise on every target (the opposite
                                // of the target's side as filter), each new effect adding a count.
                                // With skill 12, a side 2 target gets filter 1 and code "12;12".
                                if (matrix.skillId != 0 && matrix.effectFrame == FightScreen.actionRepeat) {
                                    --pendingEffects;
                                    if (SceneManager.debugMode) {
                                        if (matrix.effectSide == 0) {
                                            int side = part.side == 1 ? 1 : 2;
                                            Resource resource = FightScreen.createSkillItem(matrix.skillId, (byte)side);
                                            if (resource != null) {
                                                resource.stage = 1;
                                                part.applyItem(resource, (byte)1);
                                                ++pendingEffects;
                                            }
                                        } else {
                                            for (int n = 0; n < partArray.length; ++n) {
                                                int side = partArray[n].side == 1 ? 2 : 1;
                                                Resource resource = FightScreen.createSkillItem(matrix.skillId, (byte)side);
                                                if (resource == null) continue;
                                                resource.stage = 1;
                                                partArray[n].applyItem(resource, (byte)1);
                                                ++pendingEffects;
                                            }
                                        }
                                    }
                                }
                                // Moves to the hit step once confirmEvent has reported and every
                                // counted effect has reported back or been released.
                                if (confirmPending && pendingEffects == 0) {
                                    confirmPending = false;
                                    ++FightScreen.actionStep;
                                    FightScreen.actionRepeat = 0;
                                }
                                break;
                            }
                            case 1: {
                                // The hit animation uses hitAnim. Its own count is released when
                                // actionRepeat reaches matrix.turns. If turns is 0 or negative,
                                // actionRepeat starts at 1 and never matches, so the step cannot
                                // end.
                                if (++FightScreen.actionRepeat == 1) {
                                    ++pendingEffects;
                                    part.setAnim(matrix.hitAnim, (byte)1);
                                    part.lastAnim = matrix.hitAnim;
                                    if (matrix.kind == 1) {
                                        FightScreen.alignToNeighbor(part, partArray);
                                    }
                                    if (matrix.values != null) {
                                        pendingEffects += matrix.values.length;
                                    }
                                }
                                // On tick turns, the step's own count is released and each flagged
                                // target takes its HP and MP values. For targets on the other
                                // side, flags 1 and 2 set GameState.restActive and play anim 3,
                                // flag 4 plays anim 0, each counted; flag 0 targets are skipped.
                                // The action's events are applied after the damage.
                                if (FightScreen.actionRepeat == matrix.turns) {
                                    --pendingEffects;
                                    for (int i = 0; i < partArray.length; ++i) {
                                        if (action.flags[i] == 0) continue;
                                        Part part2 = partArray[i];
                                        FightScreen.applyDamage(part2, action.offsets[i], action.matrices[i], action.flags[i]);
                                        if (part2.side == part.side) continue;
                                        if (action.flags[i] == 1 || action.flags[i] == 2) {
                                            GameState.getInstance().restActive = true;
                                        }
                                        switch (action.flags[i]) {
                                            case 1: {
                                                Resource resource = FightScreen.createSpecialItem((byte)3);
                                                resource.stage = 2;
                                                ++pendingEffects;
                                                part2.applyItem(resource, (byte)1);
                                                break;
                                            }
                                            case 2: {
                                                Resource resource = FightScreen.createSpecialItem((byte)3);
                                                resource.stage = 2;
                                                ++pendingEffects;
                                                part2.applyItem(resource, (byte)1);
                                                break;
                                            }
                                            case 4: {
                                                Resource resource = FightScreen.createSpecialItem((byte)0);
                                                resource.stage = 2;
                                                ++pendingEffects;
                                                part2.applyItem(resource, (byte)1);
                                            }
                                        }
                                    }
                                    if (action.bones != null && action.bones.length > 0) {
                                        action.applyBones();
                                    }
                                }
                                if (matrix.values != null) {
                                    for (int i = 0; i < matrix.values.length; ++i) {
                                        // An extra effect from fillMatrix fires on the tick equal
                                        // to its count. A value of 0 plays it on the attacker; any
                                        // other value plays it on every target, using the target's
                                        // opposite side as the side filter.
                                        if (matrix.counts[i] != FightScreen.actionRepeat) continue;
                                        --pendingEffects;
                                        if (!SceneManager.debugMode) continue;
                                        if (matrix.values[i] == 0) {
                                            int side = part.side == 1 ? 1 : 2;
                                            Resource resource = FightScreen.createSkillItem(matrix.ids[i], (byte)side);
                                            if (resource == null) continue;
                                            resource.stage = 2;
                                            part.applyItem(resource, (byte)1);
                                            ++pendingEffects;
                                            continue;
                                        }
                                        for (int n = 0; n < partArray.length; ++n) {
                                            int side = partArray[n].side == 1 ? 2 : 1;
                                            Resource resource = FightScreen.createSkillItem(matrix.ids[i], (byte)side);
                                            if (resource == null) continue;
                                            resource.stage = 2;
                                            partArray[n].applyItem(resource, (byte)1);
                                            ++pendingEffects;
                                        }
                                    }
                                }
                                // End of the hit step. The queue head is only peeked at, not
                                // removed: if it is an event-only entry, this action moves to the
                                // pause step so those events play after it; otherwise it finishes
                                // now.
                                if (confirmPending && pendingEffects == 0) {
                                    confirmPending = false;
                                    AnimData next = this.actionQueue.size() <= 0 ? null : (AnimData)this.actionQueue.get(0);
                                    if (next != null && next.type == -1) {
                                        ++FightScreen.actionStep;
                                    } else {
                                        this.actionFinished = true;
                                        FightScreen.actionStep = 0;
                                    }
                                    FightScreen.actionRepeat = 0;
                                    // Units go back through refreshUnits unless the next entry
                                    // continues from where they stand, which is a counter (type 6)
                                    // or a repeat by the same attacker. That repeat starts at step
                                    // 1, so its wind-up tick, with its gains and wind-up effects,
                                    // is not played.
                                    if (next != null) {
                                        // the same attacker acting again skips the wind-up step
                                        if (action.type != 6 && (next.type == 1 || next.type == 2) && next.part == part) {
                                            FightScreen.actionStep = 1;
                                        } else if (next.type != 6) {
                                            this.refreshUnits();
                                        }
                                    } else {
                                        this.refreshUnits();
                                    }
                                    // Every unit gets its resting frame again.
                                    for (int i = 0; i < objectArray.length; ++i) {
                                        this.updateUnitFrame((Part)objectArray[i]);
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // The pause counts actionRepeat through 1, 2, 3 and 4, then 0 on
                                // the fifth tick, which finishes the action.
                                if ((FightScreen.actionRepeat = ++FightScreen.actionRepeat % 5) != 0) break;
                                this.actionFinished = true;
                                FightScreen.actionStep = 0;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Type 3 applies its HP and MP changes on the first tick, clamped to the
                        // unit's maxima, then holds for 20 ticks.
                        if (FightScreen.actionStep == 0) {
                            if (currentAction.hpChange != 0) {
                                currentAction.part.changeHp((byte)4, currentAction.hpChange);
                                if (currentAction.part.hp > currentAction.part.maxHp) {
                                    currentAction.part.hp = currentAction.part.maxHp;
                                }
                            }
                            if (currentAction.mpChange != 0) {
                                currentAction.part.changeMp((byte)4, currentAction.mpChange);
                                if (currentAction.part.mp > currentAction.part.maxMp) {
                                    currentAction.part.mp = currentAction.part.maxMp;
                                }
                            }
                        }
                        if (++FightScreen.actionStep < 20) break;
                        this.actionFinished = true;
                        FightScreen.actionStep = 0;
                        for (int i = 0; i < objectArray.length; ++i) {
                            this.updateUnitFrame((Part)objectArray[i]);
                        }
                        break;
                    }
                    case 4: {
                        // Type 4 shows a message chosen and coloured by isFleeing on every tick,
                        // and settles the outcome on the tenth.
                        currentAction.part.showMessage(new StringBuffer().append("\u9003\u8dd1").append(currentAction.isFleeing ? "\u6210\u529f" : "\u5931\u8d25").toString(), currentAction.isFleeing ? 11072905 : 15697110, currentAction.isFleeing ? 1596683 : 6882363);
                        if (++FightScreen.actionStep < 10) break;
                        FightScreen.actionStep = 0;
                        // When any other unit escapes, it and its companion are removed and remote
                        // players leave the party. When the player or partner escapes, the rest of
                        // the queue is dropped and escaped is set. processQueue and the end
                        // screen then treat the battle as left.
                        if (currentAction.isFleeing) {
                            if (currentAction.part != this.playerUnit && currentAction.part != this.partnerUnit) {
                                for (int i = 0; i < currentAction.parts.length; ++i) {
                                    Part part = currentAction.parts[i];
                                    if (part == null) continue;
                                    RemotePlayer remotePlayer;
                                    if (part.kind == 2 && (remotePlayer = (RemotePlayer)GameState.getInstance().find((byte)0, part.id)) != null) {
                                        remotePlayer.inParty = false;
                                    }
                                    this.removeUnit(part);
                                }
                            } else {
                                this.actionQueue.clear();
                                this.escaped = true;
                                GameData.getInstance().hasSpoils = false;
                                if (GameData.getInstance().teamMembers != null && GameData.getInstance().teamMembers.size() > 1) {
                                    for (int i = 0; i < GameData.getInstance().teamMembers.size(); ++i) {
                                        long id = ((MenuItem2)GameData.getInstance().teamMembers.get(i)).id;
                                        RemotePlayer remotePlayer;
                                        if (id == GameData.getPlayerId() || (remotePlayer = (RemotePlayer)GameState.getInstance().find((byte)0, id)) == null) continue;
                                        remotePlayer.inParty = false;
                                    }
                                }
                            }
                        }
                        this.actionFinished = true;
                        break;
                    }
                    case 7: {
                        Part part = currentAction.part;
                        // Type 7 puts the actor at the named unit's position and shifts that unit
                        // 20 px, to the right when the actor is on side 1 and to the left
                        // otherwise. It finishes in one tick.
                        part.x = currentAction.parts[0].x;
                        part.y = currentAction.parts[0].y;
                        if (part.side == 1) {
                            currentAction.parts[0].x += 20;
                        } else {
                            currentAction.parts[0].x -= 20;
                        }
                        this.actionFinished = true;
                        if (currentAction.bones != null) {
                            currentAction.applyBones();
                        }
                        break;
                    }
                    case 8: {
                        // Type 8 plays effect 31 ("31;24", side filter 1) on its unit on the first
                        // tick in debug mode, shows its label once actionStep reaches 6, and
                        // finishes after 11 ticks, removing the unit first if removeTarget is set.
                        if (FightScreen.actionStep == 0) {
                            Resource resource = FightScreen.createSkillItem(31, (byte)1);
                            if (SceneManager.debugMode) {
                                currentAction.parts[0].applyItem(resource, (byte)1);
                            }
                        }
                        if (FightScreen.actionStep >= 6) {
                            currentAction.parts[0].actionLabel = currentAction.label;
                        }
                        if (++FightScreen.actionStep > 10) {
                            if (currentAction.removeTarget) {
                                this.removeUnit(currentAction.parts[0]);
                            }
                            FightScreen.actionStep = 0;
                            this.actionFinished = true;
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Clearing currentAction lets processQueue, called at the end of this frame, start the
        // next entry.
        if (this.actionFinished) {
            currentAction = null;
        }
        if (this.battleMap != null) {
            this.battleMap.paint(graphics);
        }
        // Units are drawn first and their marks and info in a second pass, so no unit's body
        // covers another's labels. Outside playback both calls get true as their last argument.
        for (int i = 0; i < objectArray.length; ++i) {
            Part part = (Part)objectArray[i];
            if (part == null) continue;
            part.paint(graphics);
        }
        for (int i = 0; i < objectArray.length; ++i) {
            Part part = (Part)objectArray[i];
            if (part == null) continue;
            part.paintMarks(graphics, this.state != 5);
            part.paintInfo(graphics, part.side == 1, this.state != 5);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (this.banner != null && !this.banner.equals("")) {
            GameCanvas.drawTitle(graphics, this.banner, GameConfig.centerX, 2, 16767798, 12730897, 17);
        }
        // Seconds left are truncated by integer division and never shown below 0. When time runs
        // out in any state but 3, request 3619 is sent with the battle id, both units are marked
        // ready, and chooseNextTurn moves to waiting, which stops the request from repeating.
        if (this.autoTimer > 0L) {
            long l = (this.autoTimer - System.currentTimeMillis()) / 1000L;
            if (this.showTimer) {
                GameCanvas.drawNumber(graphics, "/ui/n/14.png", l > 0L ? l : 0L, 11, GameConfig.centerX, 30, 0, 2);
            }
            if (l <= 0L && this.state != 3) {
                this.pendingCommand = new ServerRequest(3619);
                this.pendingCommand.writeInt(this.battleId);
                this.pendingCommand.send();
                this.playerReady = true;
                this.partnerReady = true;
                this.chooseNextTurn();
            }
        }
        this.showTimer = false;
        // Two framed icons sit centred above the bottom text line. Screens wider than 176 px use
        // 20 px cells 5 px apart, so a 240 px width puts them at x 97 and 122; narrower screens
        // use 16 px cells with a 40 px gap. Frame 0 and frame 5 of the strip are shown.
        if (GameConfig.screenWidth > 176) {
            int n = GameConfig.screenWidth - 45 >> 1;
            int n8 = GameConfig.screenHeight - 20 - GameConfig.fontHeight;
            FightScreen.drawPair(graphics, "/tm/0.png", "/tm/1.png", n, n8, 20, 15, 0);
            FightScreen.drawPair(graphics, "/tm/0.png", "/tm/1.png", n + 5 + 20, n8, 20, 15, 5);
        } else {
            int n = GameConfig.screenWidth - 72 >> 1;
            int n9 = GameConfig.screenHeight - 16 - GameConfig.fontHeight;
            FightScreen.drawPair(graphics, "/ts/1.png", "/ts/0.png", n, n9, 16, 12, 0);
            FightScreen.drawPair(graphics, "/ts/1.png", "/ts/0.png", n + 40 + 16, n9, 16, 12, 5);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Bottom bar by state. Command states draw the hotkey bar of the unit choosing, the
        // command menu and the auto indicator; waiting draws the wait bar; state 8 adds the win or
        // loss sprite (frame offset 0 or 15) unless the player escaped and then falls through to
        // the default images.
        switch (this.state) {
            case 1: 
            case 2: {
                if (this.state == 1) {
                    this.drawSkillBar(graphics, this.playerUnit, GameConfig.playerHotkeys);
                } else if (this.state == 2) {
                    this.drawSkillBar(graphics, this.partnerUnit, this.partnerHotkeys);
                }
                this.commandMenu.paint(graphics);
                ImageLoader.getInstance().drawImage(graphics, "/ui/a/6.png", 1, GameConfig.screenHeight - 1, 36);
                ImageLoader.getInstance().drawImage(graphics, autoBattle ? "/ui/26.png" : "/ui/27.png", GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);
                break;
            }
            case 3: {
                this.drawWaitBar(graphics);
                ImageLoader.getInstance().drawImage(graphics, autoBattle ? "/ui/26.png" : "/ui/27.png", GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);
                break;
            }
            case 4: {
                ImageLoader.getInstance().drawImage(graphics, "/ui/a/6.png", 1, GameConfig.screenHeight - 1, 36);
                ImageLoader.getInstance().drawImage(graphics, "/ui/a/7.png", GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);
                break;
            }
            case 6: 
            case 7: {
                break;
            }
            case 8: {
                if (!this.escaped) {
                    GameCanvas.drawSprite(graphics, "/d/5.png", GameConfig.screenWidth - 31 >> 1, GameConfig.groundY - 30, 31, 15, 0, this.isWon ? 0 : 15);
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
            }
            default: {
                ImageLoader.getInstance().drawImage(graphics, "/ui/a/6.png", 1, GameConfig.screenHeight - 1, 36);
                ImageLoader.getInstance().drawImage(graphics, autoBattle ? "/ui/26.png" : "/ui/27.png", GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);
            }
        }
        this.processQueue();
    }

    /**
     * Moves the attacker beside the target with the highest priority, 45 px toward its own side
     * and at the same height. Ties keep the earlier target and priority 0 is never picked, so with
     * targets in slot 1 (priority 4) and slot 4 (priority 3) the slot 1 unit is chosen. If no
     * target qualifies the attacker stays.
     */
    private static void alignToNeighbor(Part part, Part[] partArray) {
        byte by = 0;
        Part part2 = null;
        for (int i = 0; i < partArray.length; ++i) {
            Part part3 = partArray[i];
            if (by >= part3.priority) continue;
            by = part3.priority;
            part2 = part3;
        }
        if (part2 != null) {
            part.y = part2.y;
            if (part.side == 1) {
                part.x = part2.x + 45;
            } else {
                part.x = part2.x - 45;
            }
        }
    }

    /**
     * Applies one target's MP values, then its HP values, with the given flag. Each applied value
     * is cleared in the array itself (MP to 0, HP to 32767), so a second call for the same action
     * changes nothing. Only the first HP value of 0 or below plays a hit reaction, and only while
     * the unit is still alive.
     */
    private static void applyDamage(Part part, int[] nArray, int[] nArray2, byte by) {
        if (nArray2 != null) {
            for (int i = 0; i < nArray2.length; ++i) {
                if (nArray2[i] == 0) continue;
                part.changeMp(by, nArray2[i]);
                nArray2[i] = 0;
            }
        }
        boolean reacted = false;
        if (nArray != null) {
            for (int i = 0; i < nArray.length; ++i) {
                int value = nArray[i];
                // 32767 marks a value that was already applied
                if (value == 32767) continue;
                part.changeHp(by, value);
                nArray[i] = 32767;
                if (value > 0 || reacted) continue;
                // Reaction frames: side 1 players and partners use 10, or 11 with a 15 px offset
                // for flag 3; other-side ones use 3, or 4 with a -15 px offset. Kind 1 units
                // always use 3, or 4 with a -15 px offset for flag 3.
                boolean right = part.side == 1;
                if (part.hp > 0) {
                    if (part.kind == 2 || part.kind == 3) {
                        if (by == 3) {
                            part.setAnim(right ? 11 : 4, (byte)1);
                            part.offsetX = right ? 15 : -15;
                        } else {
                            part.setAnim(right ? 10 : 3, (byte)1);
                        }
                    } else if (part.kind == 1) {
                        if (by == 3) {
                            part.setAnim(4, (byte)1);
                            part.offsetX = -15;
                        } else {
                            part.setAnim(3, (byte)1);
                        }
                    }
                }
                reacted = true;
            }
        }
    }

    /**
     * Sets a unit's resting frame, 7 on side 1 and 0 otherwise. After the battle, kind 2 units on
     * the winning side (side 1 after a win, side 2 after a loss) use 13 or 6; during it, kind 2
     * units under a third of max HP use 12 or 5, so with maxHp 300 an hp of 99 qualifies and 100
     * does not.
     */
    private void updateUnitFrame(Part part) {
        if (part == null) {
            return;
        }
        boolean right = part.side == 1;
        int n = right ? 7 : 0;
        if (this.state == 8) {
            if (part.kind == 2 && this.isWon == right) {
                n = right ? 13 : 6;
            }
        } else if (part.kind == 2 && part.hp * 3 < part.maxHp) {
            n = right ? 12 : 5;
        }
        part.setAnim(n, (byte)0);
    }

    /**
     * Draws seven hotkey cells 18 px apart and centred; on a 176 px screen the first starts at x
     * 26. Each cell gets a bevelled box, then its icon, plain or shaded as below, and its number 1
     * to 7; empty slots show only the number.
     */
    private void drawSkillBar(Graphics graphics, Part part, MenuItem2[] actionArray) {
        for (int i = 0; i < 7; ++i) {
            int n = (GameConfig.screenWidth - 126 + 2 >> 1) + i * 18;
            int n2 = GameConfig.screenHeight - 16;
            graphics.setColor(6116674);
            graphics.fillRect(n, n2 + 1, 14, 12);
            graphics.fillRect(n + 1, n2, 12, 14);
            graphics.setColor(2170910);
            graphics.fillRect(n + 1, n2 + 1, 12, 12);
            graphics.setColor(16777215);
            if (actionArray != null && actionArray[i] != null) {
                // The special with id -1 stays fully shaded until specialAReady. Otherwise the bottom
                // rows are redrawn shaded in proportion to the current mode's charge; for example,
                // charge 2 of 4 shades the bottom 6 rows.
                if (actionArray[i].id == -1L) {
                    if (this.specialAReady) {
                        if (this.playerAtkCharge == 0 && this.partnerAtkCharge == 0) {
                            ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, false);
                        } else {
                            int n3 = 12;
                            if (this.targetMode == 1 && this.playerAtkCharge > 0) {
                                n3 = 12 * this.playerAtkCharge / GameConfig.specialCooldownA;
                            } else if (this.targetMode == 2 && this.partnerAtkCharge > 0) {
                                n3 = 12 * this.partnerAtkCharge / GameConfig.specialCooldownA;
                            }
                            ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, false);
                            if (n3 != 12) {
                                graphics.setClip(n + 1, n2 + 1 + (12 - n3), 12, n3);
                                ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, true);
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            }
                        }
                    } else {
                        ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, true);
                    }
                } else if (actionArray[i].id == -2L) {
                    if (this.specialBReady) {
                        if (this.playerSkillCharge == 0 && this.partnerSkillCharge == 0) {
                            ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, false);
                        } else {
                            int n4 = 12;
                            if (this.targetMode == 1 && this.playerSkillCharge > 0) {
                                n4 = 12 * this.playerSkillCharge / GameConfig.specialCooldownB;
                            } else if (this.targetMode == 2 && this.partnerSkillCharge > 0) {
                                n4 = 12 * this.partnerSkillCharge / GameConfig.specialCooldownB;
                            }
                            ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, false);
                            if (n4 != 12) {
                                graphics.setClip(n + 1, n2 + 1 + (12 - n4), 12, n4);
                                ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, true);
                                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            }
                        }
                    } else {
                        ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, true);
                    }
                } else if (part.mp >= actionArray[i].mpCost && part.hp >= actionArray[i].hpCost) {
                    if (actionArray[i].cooldown > 0) {
                        int n5 = 12 * actionArray[i].cooldown / actionArray[i].subType;
                        ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, false);
                        graphics.setClip(n + 1, n2 + 1 + (12 - n5), 12, n5);
                        ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, true);
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    } else {
                        ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, false);
                    }
                } else {
                    ImageLoader.getInstance().drawShaded(graphics, actionArray[i].icon, n + 1, n2 + 1, 20, true);
                }
                GameCanvas.drawNumber(graphics, "/ui/n/8.png", i + 1, 5, n + 16, n2 + 10, 0, 1);
            } else {
                GameCanvas.drawNumber(graphics, "/ui/n/8.png", i + 1, 5, n + 16, n2 + 10, 0, 1);
            }
        }
    }

    /**
     * Draws a square background clipped to size n3, then one frame of a horizontal strip clipped
     * to an n4 square centred inside it; frame n5 is drawn n5 * n4 px to the left. With n3 20 and
     * n4 15 the inset is 2 px and frame 5 is shifted 75 px.
     */
    private static void drawPair(Graphics graphics, String string, String string2, int n, int n2, int n3, int n4, int n5) {
        graphics.setClip(n, n2, n3, n3);
        ImageLoader.getInstance().drawImage(graphics, string, n, n2, 20);
        n += n3 - n4 >> 1;
        n2 += n3 - n4 >> 1;
        graphics.setClip(n, n2, n4, n4);
        ImageLoader.getInstance().drawImage(graphics, string2, n - n5 * n4, n2, 20);
    }

    /**
     * Draws a bordered bar along the bottom with a fixed centred text and up to three dots after
     * it. waitDots runs through 0 to 39 and a dot is added for each of 10, 20 and 30 below it, so
     * 25 gives two dots; the text is centred on its width without dots, so the dots grow to the
     * right without moving it.
     */
    private void drawWaitBar(Graphics graphics) {
        int n = GameConfig.screenWidth;
        int n2 = GameConfig.fontHeight + 4;
        int n3 = GameConfig.screenHeight - n2;
        graphics.setColor(15722436);
        graphics.fillRect(0, n3, n, n2);
        graphics.setColor(9004336);
        graphics.drawRect(1, n3 + 1, n - 2, n2 - 2);
        graphics.setColor(16050093);
        graphics.drawRect(0, n3, n - 2, n2 - 2);
        graphics.setColor(5516827);
        ++this.waitDots;
        this.waitDots %= 40;
        String string = "\u8bf7\u7a0d\u7b49";
        int n4 = GameConfig.screenWidth - GameConfig.font.stringWidth(string) >> 1;
        for (int i = 10; i < this.waitDots; i += 10) {
            string = new StringBuffer().append(string).append(".").toString();
        }
        graphics.drawString(string, n4, n3 + (n2 - GameConfig.fontHeight >> 1), 20);
    }

    /**
     * States 1 and 2 handle the number hotkeys and the command menu, then fall into the default
     * case, so key -7 toggles auto mode there as it does in states 3, 5 and 8. State 4 drives the
     * target cursor, and states 6 and 7 close their dialog on -7. Keys 48 and 35 are handled
     * afterwards in every state except -1.
     */
    public final void handleKey(int n) {
        if (this.state == -1) {
            return;
        }
        switch (this.state) {
            case 1: 
            case 2: {
                // number keys 1..7 trigger the matching shortcut
                if (!autoBattle && n >= 49 && n < 56) {
                    if (this.targetMode == 1) {
                        this.useSkill(GameConfig.playerHotkeys[n - 49]);
                    } else {
                        this.useSkill(this.partnerHotkeys[n - 49]);
                    }
                }
                this.commandMenu.handleKey(n);
            }
            default: {
                // Turning auto on during command input sends request 3618 and moves on at once;
                // turning it off changes nothing now, and the next command state shows its menu
                // again.
                if (n == -7) {
                    autoBattle = !autoBattle;
                    this.playerUnit.autoMode = autoBattle;
                    GameData.autoBattleSetting = autoBattle;
                    if (autoBattle && (this.state == 1 || this.state == 2)) {
                        this.sendAutoBattle();
                        this.chooseNextTurn();
                    }
                }
                break;
            }
            // Up and down step within a side and left and right switch sides. In group mode
            // (actionKind 4), up and down toggle the group through chooseTarget and left and right
            // do nothing.
            case 4: {
                switch (n) {
                    case -1: 
                    case 50: {
                        if (this.actionKind == 4) {
                            this.chooseTarget();
                            break;
                        }
                        this.moveCursor(0, -1, this.targetSide, this.actionKind);
                        break;
                    }
                    case -2: 
                    case 56: {
                        if (this.actionKind == 4) {
                            this.chooseTarget();
                            break;
                        }
                        this.moveCursor(0, 1, this.targetSide, this.actionKind);
                        break;
                    }
                    case -3: 
                    case 52: {
                        if (this.actionKind == 4) break;
                        this.moveCursor(-1, 0, this.targetSide, this.actionKind);
                        break;
                    }
                    case -4: 
                    case 54: {
                        if (this.actionKind == 4) break;
                        this.moveCursor(1, 0, this.targetSide, this.actionKind);
                        break;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        // A group choice is sent as -1 followed by targetGroup. Otherwise
                        // targetCount copies of the selected unit are sent.
                        if (this.actionKind == 4) {
                            this.pendingCommand.writeByte((byte)-1);
                            this.pendingCommand.writeByte(this.targetGroup);
                        } else {
                            this.pendingCommand.writeByte((byte)this.targetCount);
                            for (int i = 0; i < this.targetCount; ++i) {
                                this.pendingCommand.writeByte(this.selectedUnit.kind);
                                this.pendingCommand.writeLong(this.selectedUnit.id);
                            }
                        }
                        this.pendingCommand.send();
                        this.chooseNextTurn();
                        break;
                    }
                    // Back returns to the dialog that led here when previousState is 7 or 6, and
                    // otherwise to the command state of the unit choosing.
                    case -7: {
                        if (this.previousState == 7) {
                            this.clearTargets();
                            this.openSkillMenu();
                            break;
                        }
                        if (this.previousState == 6) {
                            this.clearTargets();
                            this.openItemMenu();
                            break;
                        }
                        this.chooseReturn();
                    }
                }
                break;
            }
            case 6: 
            case 7: {
                // Back closes the top dialog and returns to the command state of the unit
                // choosing.
                if (n == -7) {
                    menuManager.popTop();
                    this.chooseReturn();
                }
                break;
            }
        }
        // Key 48 opens form screen 4. Key 35 opens the store when the canvas state is 0, and sets
        // a canvas state of 1 back to 0.
        if (n == 48) {
            GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte)4));
            return;
        }
        if (n == 35) {
            if (menuManager.getState() == 0) {
                GameCanvas.getInstance().pushScreen(StoreScreen.getInstance());
                StoreScreen.getInstance().refresh();
                return;
            }
            if (menuManager.getState() == 1) {
                menuManager.setState((byte)0);
            }
        }
    }

    /**
     * Returns true only on the frame that tears the screen down. In state 5 with no current action
     * it dequeues the head: a regular entry becomes currentAction for the next paint, while a
     * summary or an empty queue closes the round.
     */
    public final boolean processQueue() {
        switch (this.state) {
            case 5: {
                if (currentAction != null) break;
                AnimData next;
                if (this.actionQueue.size() <= 0) {
                    next = null;
                } else {
                    next = (AnimData)this.actionQueue.get(0);
                    this.actionQueue.removeAt(0);
                }
                currentAction = next;
                this.actionFinished = false;
                if (currentAction != null && currentAction.type != -2) break;
                // Each charge drops by one per round and stops at 0.
                if (this.playerAtkCharge > 0) {
                    --this.playerAtkCharge;
                }
                if (this.playerSkillCharge > 0) {
                    --this.playerSkillCharge;
                }
                if (this.partnerAtkCharge > 0) {
                    --this.partnerAtkCharge;
                }
                if (this.partnerSkillCharge > 0) {
                    --this.partnerSkillCharge;
                }
                Object[] objectArray = this.unitMap.values();
                // Summary rows correct each known unit. A non-negative HP or MP that differs from
                // the local value is reported with request 1111 and then written over it, while a
                // negative value leaves that figure alone; refreshStatus runs for every row whose
                // unit is known.
                if (currentAction != null) {
                    for (int i = 0; i < currentAction.parts.length; ++i) {
                        Part part = currentAction.parts[i];
                        if (part == null) continue;
                        Part part2 = this.findUnit(part.kind, part.id);
                        if (part2 == null) continue;
                        int n = currentAction.offsets[i][0];
                        int n2 = currentAction.matrices[i][0];
                        if (n >= 0 && part2.hp != n) {
                            ServerRequest bankRequest = new ServerRequest(1111);
                            bankRequest.writeString(new StringBuffer().append(part2.name).append('(').append(part2.id).append(')').append("\u53d1\u751fHP\u4e0d\u540c\u6b65\u73b0\u8c61\uff0c\u5f53\u524dHP:").append(part2.hp).append(" \u76ee\u6807HP:").append(n).toString());
                            bankRequest.send();
                            part2.hp = n;
                        }
                        if (n2 >= 0 && part2.mp != n2) {
                            ServerRequest bankRequest = new ServerRequest(1111);
                            bankRequest.writeString(new StringBuffer().append(part2.name).append('(').append(part2.id).append(')').append("\u53d1\u751fMP\u4e0d\u540c\u6b65\u73b0\u8c61\uff0c\u5f53\u524dMP:").append(part2.mp).append(" \u76ee\u6807MP:").append(n2).toString());
                            bankRequest.send();
                            part2.mp = n2;
                        }
                        part2.refreshStatus();
                    }
                }
                // An ended battle goes to state 8 with resting frames set for the result; an
                // escape starts endCounter at 13 so the wait is skipped. Otherwise the next
                // command state opens.
                if (this.battleEnded) {
                    if (this.escaped) {
                        this.endCounter = 13;
                    }
                    this.setState(8);
                    for (int i = 0; i < objectArray.length; ++i) {
                        this.updateUnitFrame((Part)objectArray[i]);
                    }
                } else {
                    this.chooseNextTurn();
                }
                currentAction = null;
                break;
            }
            // End sequence, one tick per paint. Ticks 1 to 13 wait; tick 14 shows the reward if
            // the player did not escape and is alive, clears it, and sets GameState phase 1; the
            // next tick tears the screen down.
            case 8: {
                ++this.endCounter;
                if (this.endCounter < 14) {
                    return false;
                }
                if (this.endCounter == 14) {
                    if (!this.escaped && pendingReward != null && this.playerUnit.hp > 0) {
                        GameState.getInstance().showReward(pendingReward);
                    }
                    if (pendingReward != null) {
                        pendingReward = null;
                    }
                    GameState.setPhase((byte)1);
                    return false;
                }
                // Teardown: auto mode is switched off after an escape, the grids and the map are
                // dropped, state -1 stops painting, the screen is popped, mode 2 is set and
                // request 3614 is sent. Low-stat flags are set when HP or MP ends below a quarter
                // of its maximum, as with 99 of 400.
                if (this.escaped && autoBattle) {
                    autoBattle = !autoBattle;
                    this.playerUnit.autoMode = autoBattle;
                    GameData.autoBattleSetting = autoBattle;
                }
                GameData.autoDelay = 20;
                this.frontUnits = null;
                this.backUnits = null;
                this.setState(-1);
                menuManager.popScreen(GameState.getInstance(), false);
                GameState.setMode((byte)2);
                ServerRequest bankRequest = new ServerRequest(3614);
                bankRequest.send();
                if (GameData.hp < GameData.maxHp / 4) {
                    GameData.battleFlags.lowStats[0] = true;
                }
                if (GameData.mp < GameData.maxMp / 4) {
                    GameData.battleFlags.lowStats[1] = true;
                }
                if (GameData.hasPartner && GameData.partnerData != null) {
                    if (GameData.partnerData.hp < GameData.partnerData.maxHp / 4) {
                        GameData.partnerFlags.lowStats[0] = true;
                    }
                    if (GameData.partnerData.mp < GameData.partnerData.maxMp / 4) {
                        GameData.partnerFlags.lowStats[1] = true;
                    }
                }
                this.battleMap = null;
                return true;
            }
        }
        return false;
    }

    public final boolean isFullScreen() {
        return true;
    }

    public final void showSoftKeys() {
        menuManager.setLeftLabel(null);
        menuManager.setRightLabel(null);
    }

    /**
     * Buttons for the command menu: the player's or the partner's set, whichever the last command
     * state chose.
     */
    public final MenuItem2[] getItems() {
        return this.currentSlots;
    }

    /**
     * Starts a command request for the unit choosing, 3602 for the player or 3617 for the partner,
     * followed by the battle id; returns null when targetMode is neither. Callers then write one
     * action byte: 1 or 8 with a target list, 2 with a skill id, 3 with an item id, 5 with a
     * special number, or 4 and 7 alone.
     */
    private ServerRequest createCommand() {
        ServerRequest bankRequest = null;
        if (this.targetMode == 1) {
            bankRequest = new ServerRequest(3602);
        } else if (this.targetMode == 2) {
            bankRequest = new ServerRequest(3617);
        }
        if (bankRequest != null) {
            bankRequest.writeInt(this.battleId);
        }
        return bankRequest;
    }

    public final void setItem(MenuItem2 action) {
        switch (this.state) {
            case 1: 
            case 2: {
                switch (action.type) {
                    case 0: {
                        this.openSkillMenu();
                        break;
                    }
                    // Kinds 1 and 5 aim at one living opposing unit. The cursor is placed first;
                    // if there is at most one candidate, the first is sent at once, and otherwise
                    // state 4 lets the player pick. The two kinds differ only in the action byte,
                    // 1 or 8.
                    case 1: {
                        this.targetCount = 1;
                        this.targetSide = 2;
                        this.actionKind = 1;
                        this.moveCursor(0, 0, this.targetSide, this.actionKind);
                        this.pendingCommand = this.createCommand();
                        this.pendingCommand.writeByte((byte)1);
                        Part[] partArray = this.collectUnits(this.targetSide, this.actionKind);
                        if (partArray.length <= this.targetCount) {
                            this.pendingCommand.writeByte((byte)1);
                            this.pendingCommand.writeByte(partArray[0].kind);
                            this.pendingCommand.writeLong(partArray[0].id);
                            this.pendingCommand.send();
                            this.chooseNextTurn();
                            break;
                        }
                        this.setState(4);
                        break;
                    }
                    case 3: {
                        this.openItemMenu();
                        break;
                    }
                    case 4: {
                        this.pendingCommand = this.createCommand();
                        this.pendingCommand.writeByte((byte)4);
                        this.pendingCommand.send();
                        this.chooseNextTurn();
                        break;
                    }
                    case 5: {
                        this.targetCount = 1;
                        this.targetSide = 2;
                        this.actionKind = 1;
                        this.moveCursor(0, 0, this.targetSide, this.actionKind);
                        this.pendingCommand = this.createCommand();
                        this.pendingCommand.writeByte((byte)8);
                        Part[] partArray = this.collectUnits(this.targetSide, this.actionKind);
                        if (partArray.length <= this.targetCount) {
                            this.pendingCommand.writeByte((byte)1);
                            this.pendingCommand.writeByte(partArray[0].kind);
                            this.pendingCommand.writeLong(partArray[0].id);
                            this.pendingCommand.send();
                            this.chooseNextTurn();
                            break;
                        }
                        this.setState(4);
                        break;
                    }
                    case 6: {
                        this.pendingCommand = this.createCommand();
                        this.pendingCommand.writeByte((byte)7);
                        this.pendingCommand.send();
                        this.chooseNextTurn();
                    }
                }
                return;
            }
            case 6: {
                // Item dialog: only the focused entry is acted on. An item of subType 1 or 2 is
                // refused with GameConfig.lastMessage while the matching charge of the unit
                // choosing is running; otherwise the dialog closes and the item id is sent.
                if (this.itemDialog.getFocusedItem() != action) break;
                if (action.subType == 1 && (this.targetMode == 1 && this.playerAtkCharge > 0 || this.targetMode == 2 && this.partnerAtkCharge > 0)) {
                    Dialog dialog = new Dialog(null, GameConfig.lastMessage);
                    menuManager.pushScreen(dialog);
                    return;
                }
                if (action.subType == 2 && (this.targetMode == 1 && this.playerSkillCharge > 0 || this.targetMode == 2 && this.partnerSkillCharge > 0)) {
                    Dialog dialog = new Dialog(null, GameConfig.lastMessage);
                    menuManager.pushScreen(dialog);
                    return;
                }
                menuManager.popTop();
                this.pendingCommand = this.createCommand();
                this.pendingCommand.writeByte((byte)3);
                this.pendingCommand.writeLong(action.id);
                this.pendingCommand.send();
                this.chooseNextTurn();
                return;
            }
            case 7: {
                // Skill dialog: MP, HP and cooldown are checked on the copied entry, in that
                // order, with a message for the first failure, and the dialog closes only when
                // useSkill reports success.
                if (this.skillDialog.getFocusedItem() != action) break;
                Part part = this.playerUnit;
                if (this.targetMode == 2) {
                    part = this.partnerUnit;
                }
                if (part.mp < action.mpCost) {
                    Dialog dialog = new Dialog(null, "MP\u4e0d\u8db3\uff01");
                    menuManager.pushScreen(dialog);
                    return;
                }
                if (part.hp < action.hpCost) {
                    Dialog dialog = new Dialog(null, "HP\u4e0d\u8db3\uff01");
                    menuManager.pushScreen(dialog);
                    return;
                }
                if (action.cooldown > 0) {
                    Dialog dialog = new Dialog(null, "\u6280\u80fd\u51b7\u5374\u4e2d\uff01");
                    menuManager.pushScreen(dialog);
                    return;
                }
                if (!this.useSkill(action)) break;
                menuManager.removeScreen(this.skillDialog);
            }
        }
    }

    /**
     * Lists inventory entries whose flags have bit 2 set, as copies labelled with the label, "X"
     * and the quantity, so label A with quantity 3 becomes "AX3". With no usable items only a
     * message dialog opens, stored in itemDialog, and the state stays as it was.
     */
    private void openItemMenu() {
        ObjectList data = new ObjectList();
        for (int i = 0; i < GameData.getInstance().inventory.size(); ++i) {
            MenuItem2 action;
            if (((action = (MenuItem2)GameData.getInstance().inventory.get(i)).flags & 2) != 2) continue;
            data.add(action);
        }
        if (data.size() <= 0) {
            this.itemDialog = new Dialog(null, "\u65e0\u53ef\u7528\u9053\u5177\uff01");
            menuManager.pushScreen(this.itemDialog);
            return;
        }
        MenuItem2[] actionArray = new MenuItem2[data.size()];
        data.copyInto(actionArray);
        this.dialogItems = new MenuItem2[actionArray.length];
        int i = this.dialogItems.length;
        while (--i >= 0) {
            MenuItem2 action = new MenuItem2();
            this.dialogItems[i] = action;
            action.id = actionArray[i].id;
            action.subType = actionArray[i].subType;
            // items whose shared cooldown is still running are shown greyed out
            if (this.targetMode == 1 && (action.subType == 1 && this.playerAtkCharge > 0 || action.subType == 2 && this.playerSkillCharge > 0) || this.targetMode == 2 && (action.subType == 1 && this.partnerAtkCharge > 0 || action.subType == 2 && this.partnerSkillCharge > 0)) {
                action.label = new StringBuffer().append("/C10").append(actionArray[i].label).append("X").append(actionArray[i].quantity).toString();
                continue;
            }
            action.label = new StringBuffer().append(actionArray[i].label).append("X").append(actionArray[i].quantity).toString();
        }
        this.itemDialog = new Dialog(null, null, this.dialogItems, false, false);
        this.itemDialog.setListener(this);
        menuManager.pushScreen(this.itemDialog);
        this.setState(6);
    }

    /**
     * Lists the category 1 skills of the unit choosing as copies labelled with the label, "LV" and
     * the level. For the player only usage 2 or 3 qualifies, while the partner takes any usage. A
     * copy gets the "/C10" prefix when MP is short, HP is not above the cost or the skill is
     * cooling down. With no source list or no entries only a message dialog opens and the state
     * stays as it was.
     */
    private void openSkillMenu() {
        ObjectList source = null;
        if (this.targetMode == 1) {
            source = GameData.skills;
        } else if (this.targetMode == 2 && GameData.partnerData != null) {
            source = GameData.partnerData.skills;
        }
        if (source != null && source.size() > 0) {
            ObjectList data = new ObjectList();
            for (int i = 0; i < source.size(); ++i) {
                MenuItem2 action = (MenuItem2)source.get(i);
                if (action.category != 1 || this.targetMode != 2 && action.usage != 2 && action.usage != 3) continue;
                MenuItem2 action2 = new MenuItem2();
                action2.category = action.category;
                action2.mpCost = action.mpCost;
                action2.hpCost = action.hpCost;
                action2.cooldown = action.cooldown;
                action2.subType = action.subType;
                action2.label = new StringBuffer().append(action.label).append("LV").append(action.level).toString();
                if (this.targetMode == 1) {
                    if (this.playerUnit.mp < action2.mpCost || this.playerUnit.hp <= action2.hpCost || action2.cooldown > 0) {
                        action2.label = new StringBuffer().append("/C10").append(action2.label).toString();
                    }
                } else if (this.partnerUnit.mp < action2.mpCost || this.partnerUnit.hp <= action2.hpCost || action2.cooldown > 0) {
                    action2.label = new StringBuffer().append("/C10").append(action2.label).toString();
                }
                action2.id = action.id;
                action2.targetKind = action.targetKind;
                data.add(action2);
            }
            if (data.size() <= 0) {
                this.skillDialog = new Dialog(null, "\u65e0\u53ef\u7528\u6280\u80fd\uff01");
                menuManager.pushScreen(this.skillDialog);
                return;
            }
            MenuItem2[] actionArray = new MenuItem2[data.size()];
            data.copyInto(actionArray);
            this.skillDialog = new Dialog(null, null, actionArray, false, false);
            this.skillDialog.setListener(this);
            menuManager.pushScreen(this.skillDialog);
            this.setState(7);
            return;
        }
        this.skillDialog = new Dialog(null, "\u65e0\u53ef\u7528\u6280\u80fd\uff01");
        menuManager.pushScreen(this.skillDialog);
    }

    /**
     * Removes the unit from unitMap and clears the first grid cell holding it, searching the front
     * grid before the back one.
     */
    private void removeUnit(Part part) {
        this.unitMap.remove(new StringBuffer().append(part.kind).append(":").append(part.id).toString());
        for (int i = 0; i < this.frontUnits.length; ++i) {
            for (int j = 0; j < this.frontUnits[i].length; ++j) {
                if (this.frontUnits[i][j] != part) continue;
                this.frontUnits[i][j] = null;
                return;
            }
        }
        for (int i = 0; i < this.backUnits.length; ++i) {
            for (int j = 0; j < this.backUnits[i].length; ++j) {
                if (this.backUnits[i][j] != part) continue;
                this.backUnits[i][j] = null;
                return;
            }
        }
    }

    /**
     * Every unit that passes isValidTarget, in unitMap.values() order, or an empty array when none
     * does.
     */
    private Part[] collectUnits(byte by, byte by2) {
        ObjectList data = new ObjectList();
        Object[] objectArray = this.unitMap.values();
        for (int i = 0; i < objectArray.length; ++i) {
            if (!this.isValidTarget((Part)objectArray[i], by, by2)) continue;
            data.add(objectArray[i]);
        }
        if (data.size() > 0) {
            Part[] partArray = new Part[data.size()];
            data.copyInto(partArray);
            return partArray;
        }
        return new Part[0];
    }

    /**
     * Returns true when the choice was sent or handed to the cursor, and false when nothing can
     * proceed. Negative ids are the specials: action byte 5, then 1 or 2, sent only when that
     * special is ready, though true is returned either way.
     */
    private boolean useSkill(MenuItem2 action) {
        Part[] partArray;
        if (action == null) {
            return false;
        }
        if (action.id < 0L) {
            this.pendingCommand = this.createCommand();
            this.pendingCommand.writeByte((byte)5);
            if (action.id == -1L && this.specialAReady) {
                this.pendingCommand.writeByte((byte)1);
                this.pendingCommand.send();
                this.chooseNextTurn();
            } else if (action.id == -2L && this.specialBReady) {
                this.pendingCommand.writeByte((byte)2);
                this.pendingCommand.send();
                this.chooseNextTurn();
            }
            return true;
        }
        if (action.cooldown > 0) {
            Dialog dialog = new Dialog(null, "\u6280\u80fd\u51b7\u5374\u4e2d\uff01");
            menuManager.pushScreen(dialog);
            return false;
        }
        // Other skills write action byte 2 and the skill id, and targetKind picks the rule: 0 no
        // target, 1 a living unit on side 2, 2 a living unit on side 1, 3 any living unit, 4 a
        // group, 5 a side 1 unit with no HP, 6 a living side 1 unit other than the one choosing.
        this.pendingCommand = this.createCommand();
        this.pendingCommand.writeByte((byte)2);
        this.pendingCommand.writeInt((int)action.id);
        partArray = null;
        this.actionKind = action.targetKind;
        switch (action.targetKind) {
            case 0: {
                this.pendingCommand.send();
                this.chooseNextTurn();
                return true;
            }
            case 1: {
                this.targetCount = 1;
                this.targetSide = 2;
                this.moveCursor(0, 0, this.targetSide, this.actionKind);
                partArray = this.collectUnits(this.targetSide, this.actionKind);
                break;
            }
            case 2: {
                this.targetCount = 1;
                this.targetSide = 1;
                this.moveCursor(0, 0, this.targetSide, this.actionKind);
                partArray = this.collectUnits(this.targetSide, this.actionKind);
                break;
            }
            case 3: {
                this.targetCount = 1;
                this.targetSide = 3;
                this.moveCursor(0, 0, this.targetSide, this.actionKind);
                partArray = this.collectUnits(this.targetSide, this.actionKind);
                break;
            }
            case 4: {
                if (this.chooseTarget()) {
                    this.pendingCommand.writeByte((byte)-1);
                    this.pendingCommand.writeByte(this.targetGroup);
                    this.pendingCommand.send();
                    this.chooseNextTurn();
                } else {
                    this.setState(4);
                }
                return true;
            }
            case 5: {
                this.targetCount = 1;
                this.targetSide = 1;
                this.moveCursor(0, 0, this.targetSide, this.actionKind);
                partArray = this.collectUnits(this.targetSide, this.actionKind);
                break;
            }
            case 6: {
                this.targetCount = 1;
                this.targetSide = 1;
                this.moveCursor(0, 0, this.targetSide, this.actionKind);
                partArray = this.collectUnits(this.targetSide, this.actionKind);
            }
        }
        // With no more candidates than targetCount, all of them are sent at once; with more, the
        // cursor opens in state 4. With none, a message shows and false is returned, so the skill
        // dialog stays open.
        if (partArray != null && partArray.length > 0) {
            if (partArray.length <= this.targetCount) {
                this.pendingCommand.writeByte((byte)this.targetCount);
                for (int i = 0; i < this.targetCount; ++i) {
                    this.pendingCommand.writeByte(partArray[i].kind);
                    this.pendingCommand.writeLong(partArray[i].id);
                }
                this.pendingCommand.send();
                this.chooseNextTurn();
                return true;
            }
            this.setState(4);
            return true;
        }
        Dialog dialog = new Dialog(null, "\u6ca1\u6709\u53ef\u9009\u53d6\u7684\u76ee\u6807\uff01");
        menuManager.pushScreen(dialog);
        return false;
    }

    /**
     * Sends request 3618 with the battle id and marks both units ready, so the following
     * chooseNextTurn goes to waiting.
     */
    private void sendAutoBattle() {
        this.pendingCommand = new ServerRequest(3618);
        this.pendingCommand.writeInt(this.battleId);
        this.pendingCommand.send();
        this.playerReady = true;
        this.partnerReady = true;
    }

    /**
     * Group selection on the enemy grid. If living units stand in both column 0 and column 2, it
     * marks column 1 plus one of those columns. It alternates between them by toggling targetGroup
     * (1 means the column 0 group, 2 the column 2 group) and returns false, so the player confirms
     * in state 4. If only one column is alive, it sets targetGroup to that group and returns true,
     * because no choice is needed.
     */
    private boolean chooseTarget() {
        Part[][] partArray = this.backUnits;
        if (partArray[0][0] != null && partArray[0][0].hp > 0 || partArray[1][0] != null && partArray[1][0].hp > 0) {
            if (partArray[0][2] != null && partArray[0][2].hp > 0 || partArray[1][2] != null && partArray[1][2].hp > 0) {
                byte by = 0;
                if (partArray[0][1] != null && partArray[0][1].hp > 0) {
                    partArray[0][1].selected = true;
                    by = 1;
                }
                if (partArray[1][1] != null && partArray[1][1].hp > 0) {
                    partArray[1][1].selected = true;
                    ++by;
                }
                if (this.targetGroup == 1) {
                    if (partArray[0][2] != null && partArray[0][2].hp > 0) {
                        partArray[0][2].selected = true;
                        ++by;
                    }
                    if (partArray[1][2] != null && partArray[1][2].hp > 0) {
                        partArray[1][2].selected = true;
                        ++by;
                    }
                    this.targetGroup = 2;
                } else {
                    if (partArray[0][0] != null && partArray[0][0].hp > 0) {
                        partArray[0][0].selected = true;
                        ++by;
                    }
                    if (partArray[1][0] != null && partArray[1][0].hp > 0) {
                        partArray[1][0].selected = true;
                        ++by;
                    }
                    this.targetGroup = 1;
                }
                if (by == 0) {
                    this.chooseTarget();
                    return false;
                }
                // Clears the marks on the group not chosen, so that only column 1 and the current
                // group stay marked.
                if (this.targetGroup == 1) {
                    if (partArray[0][2] != null) {
                        partArray[0][2].selected = false;
                    }
                    if (partArray[1][2] != null) {
                        partArray[1][2].selected = false;
                    }
                } else {
                    if (partArray[0][0] != null) {
                        partArray[0][0].selected = false;
                    }
                    if (partArray[1][0] != null) {
                        partArray[1][0].selected = false;
                    }
                }
                return false;
            }
            this.targetGroup = 1;
            return true;
        }
        this.targetGroup = 2;
        return true;
    }

    /**
     * Moves the target cursor by n sides and n2 positions within a side or, given (0, 0), settles
     * it on a valid unit. Each axis wraps around and tries at most five steps, stopping at the
     * first unit isValidTarget accepts, and the result is saved in slotCol and slotRow. Marks
     * change only if some valid unit was met; then every grid unit is unmarked, and the unit at
     * the cursor, if any, is marked and becomes selectedUnit.
     */
    private void moveCursor(int n, int n2, byte by, byte by2) {
        // grid[side][column]: each side's two rows interleaved into six columns
        Part[][] partArrayArray = new Part[2][6];
        for (int j = 0; j < 3; ++j) {
            partArrayArray[0][j << 1] = this.frontUnits[0][j];
            partArrayArray[0][(j << 1) + 1] = this.frontUnits[1][j];
            partArrayArray[1][j << 1] = this.backUnits[0][j];
            partArrayArray[1][(j << 1) + 1] = this.backUnits[1][j];
        }
        int n4 = this.slotCol >> 1;
        int n5 = (this.slotRow << 1) + this.slotCol % 2;
        int tries = 0;
        boolean bl = false;
        // Given (0, 0) and an invalid current cell, the first valid unit in unitMap order is found
        // in the grid and taken as the start.
        if (n == 0 && n2 == 0 && !(bl = this.isValidTarget(partArrayArray[n4][n5], by, by2))) {
            Object[] objectArray = this.unitMap.values();
            search:
            for (int i = 0; i < objectArray.length; ++i) {
                Part part = (Part)objectArray[i];
                if (bl |= this.isValidTarget(part, by, by2)) {
                    for (int j = 0; j < partArrayArray.length; ++j) {
                        for (int k = 0; k < partArrayArray[j].length; ++k) {
                            if (partArrayArray[j][k] != null && partArrayArray[j][k] == part) {
                                n4 = j;
                                n5 = k;
                                break search;
                            }
                        }
                    }
                }
            }
        }
        // An axis is stepped when it was asked to move or its cell is empty, and a zero step
        // counts as +1; for example, index 5 stepped by +1 wraps to 0.
        if (n != 0 || n4 < 0 || n4 > partArrayArray.length - 1 || partArrayArray[n4][n5] == null) {
            if (n == 0) {
                n = 1;
            }
            do {
                n4 += n;
                ++tries;
                if (n4 < 0) {
                    n4 = partArrayArray.length - 1;
                } else if (n4 > partArrayArray.length - 1) {
                    n4 = 0;
                }
            } while (!(bl |= this.isValidTarget(partArrayArray[n4][n5], by, by2)) && tries < 5);
        }
        int n9 = 0;
        if (n2 != 0 || n5 < 0 || n5 > partArrayArray[n4].length - 1 || partArrayArray[n4][n5] == null) {
            if (n2 == 0) {
                n2 = 1;
            }
            do {
                n5 += n2;
                ++n9;
                if (n5 < 0) {
                    n5 = partArrayArray[n4].length - 1;
                } else if (n5 > partArrayArray[n4].length - 1) {
                    n5 = 0;
                }
            } while (!(bl |= this.isValidTarget(partArrayArray[n4][n5], by, by2)) && n9 < 5);
        }
        // Side index 1 with index 5 is saved as slotCol 3 and slotRow 2.
        this.slotCol = (n4 << 1) + n5 % 2;
        this.slotRow = n5 >> 1;
        if (bl) {
            for (int n8 = 0; n8 < partArrayArray.length; ++n8) {
                for (int j = 0; j < partArrayArray[n8].length; ++j) {
                    if (partArrayArray[n8][j] == null) continue;
                    partArrayArray[n8][j].selected = false;
                    if (n8 != n4 || j != n5) continue;
                    partArrayArray[n8][j].selected = true;
                    this.selectedUnit = partArrayArray[n8][j];
                }
            }
        }
    }

    /**
     * A null unit never qualifies, and the side must equal by unless by is 3. Rules by by2: 0 any
     * unit, 1 to 4 living units, 5 units with no HP, 6 living units other than the one choosing
     * (the player in mode 1, the partner in mode 2); any other rule fails.
     */
    private boolean isValidTarget(Part part, byte by, byte by2) {
        if (part == null) {
            return false;
        }
        if (part.side == by || by == 3) {
            switch (by2) {
                case 0: {
                    return true;
                }
                case 1: 
                case 2: 
                case 3: 
                case 4: {
                    if (part.hp > 0) {
                        return true;
                    }
                    return false;
                }
                case 5: {
                    if (part.hp <= 0) {
                        return true;
                    }
                    return false;
                }
                case 6: {
                    if (this.targetMode == 1) {
                        if (part.hp > 0 && part != this.playerUnit) {
                            return true;
                        }
                    } else if (this.targetMode == 2 && part.hp > 0 && part != this.partnerUnit) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Unmarks every unit and forgets selectedUnit.
     */
    private void clearTargets() {
        this.selectedUnit = null;
        Object[] objectArray = this.unitMap.values();
        for (int i = 0; i < objectArray.length; ++i) {
            ((Part)objectArray[i]).selected = false;
        }
    }

    public final void update() {
    }

    /**
     * Records, for an attack action, that the current wind-up or hit step has been confirmed. It
     * is set at most once per step and cleared by paint when the step advances; other action types
     * ignore it.
     */
    public static void confirmEvent() {
        if (currentAction != null) {
            switch (currentAction.type) {
                case 1: 
                case 2: 
                case 6: {
                    if (confirmPending) break;
                    if (actionStep == 0) {
                        confirmPending = true;
                        break;
                    }
                    if (actionStep != 1) break;
                    confirmPending = true;
                }
            }
        }
    }

    /**
     * Releases one pending effect for an attack: stage 1 resources count during the wind-up step
     * and stage 2 during the hit step. Other stages, steps or types are ignored, and the count
     * never goes below 0.
     */
    public static void onItemUsed(Resource resource) {
        if (currentAction != null) {
            switch (currentAction.type) {
                case 1: 
                case 2: 
                case 6: {
                    if (pendingEffects == 0) break;
                    if (actionStep == 0 && resource.stage == 1) {
                        --pendingEffects;
                        return;
                    }
                    if (actionStep != 1 || resource.stage != 2) break;
                    --pendingEffects;
                }
            }
        }
    }

    /**
     * Opens the player's command state if the player has not committed and is alive, then the
     * partner's by the same rule, and otherwise waits.
     */
    private void chooseNextTurn() {
        if (!this.playerReady && this.playerUnit.hp > 0) {
            this.setState(1);
            return;
        }
        if (!this.partnerReady && this.partnerUnit != null && this.partnerUnit.hp > 0) {
            this.setState(2);
            return;
        }
        this.setState(3);
    }

    /**
     * Goes back to the command state of whichever unit was choosing; any other targetMode leaves
     * the state alone.
     */
    private void chooseReturn() {
        if (this.targetMode == 1) {
            this.setState(1);
            return;
        }
        if (this.targetMode == 2) {
            this.setState(2);
        }
    }

    /**
     * Builds an effect on the shared fight effect file, with by picking the animation. In paint, 0
     * marks flag 4 hits and is preloaded, 1 marks flag 2 targets at wind-up, 2 the attacker at
     * wind-up, and 3 flag 1 and 2 hits.
     */
    public static Resource createSpecialItem(byte by) {
        Resource resource = new Resource(0L, false);
        resource.path = "/fightSpecific/0.aef";
        resource.passwordFiles = new String[1];
        resource.passwordFiles[0] = "/fightSpecific/0.pwd";
        resource.anim = by;
        return resource;
    }

    /**
     * Without a map, rows start at groundY - slotSpacing, with slotSpacing = 60 + centerY / 2.
     * With a map they start at y 80 and slotSpacing = (screenHeight - 110) * 2 / 5, which is 84 on
     * a 320 px screen. Units sit 40 px in from the edges, or 30 px on a 176 px wide screen.
     */
    public final void onSizeChanged(int width, int height) {
        int n3 = 80;
        if (this.battleMap == null) {
            slotSpacing = 60 + (GameConfig.centerY >> 1);
            n3 = GameConfig.groundY - slotSpacing;
        } else {
            slotSpacing = (GameConfig.screenHeight - 80 - 30 << 1) / 5;
        }
        int n4 = 40;
        if (GameConfig.screenWidth == 176) {
            n4 = 30;
        }
        // Front units line the right edge, row 0 at width - 70 and row 1 at width - 40, with row 0
        // moved down half a spacing. Back units mirror this on the left: row 0 at x 40 and row 1,
        // moved down, at x 70. On a 240 x 320 screen with a map, the front row 0 unit in column 0
        // sits at (170, 122).
        for (int i = 0; i < this.frontUnits.length; ++i) {
            Part[] partArray = this.frontUnits[i];
            for (int j = 0; j < partArray.length; ++j) {
                Part part;
                if ((part = partArray[j]) == null) continue;
                part.setPosition(GameConfig.screenWidth - (n4 + (1 - i) * 30), j * slotSpacing + n3 + ((1 - i) * slotSpacing >> 1));
            }
        }
        for (int k = 0; k < this.backUnits.length; ++k) {
            Part[] partArray = this.backUnits[k];
            for (int j = 0; j < partArray.length; ++j) {
                Part part;
                if ((part = partArray[j]) == null) continue;
                part.setPosition(n4 + k * 30, j * slotSpacing + n3 + (k * slotSpacing >> 1));
            }
        }
    }

    static {
        // Button order: the player bar holds kinds 0, 4, 3, 1 and 5 with icons 1 to 5. The partner
        // bar replaces kind 5 with -1 and no icon, and setItem has no case for -1.
        itemKinds = new int[]{0, 4, 3, 1, 5};
        itemIcons = new String[]{"/ui/f/1.png", "/ui/f/2.png", "/ui/f/3.png", "/ui/f/4.png", "/ui/f/5.png"};
        skillKinds = new int[]{0, 4, 3, 1, -1};
        skillIcons = new String[]{"/ui/f/1.png", "/ui/f/2.png", "/ui/f/3.png", "/ui/f/4.png", null};
    }
}
