/*
 * Builds the game client's menus as arrays of MenuItem2 from parallel static arrays of labels and
 * numeric ids. Static initializers fill the arrays once, so every builder reads them fully set. A
 * builder walks one label array by index and pairs each label with the id at the same position.
 * Some builders copy every row. Others skip rows based on their argument or on shared state in
 * GameData and GameFormScreen. Filtered builders collect the kept items in an ObjectList and copy
 * them into an array sized to fit, and several builders also set type, iconId or param on each
 * item.
 */
package unnamed;

/**
 * 菜单目录 — 所有菜单标签和回调ID集中于此
 */
public final class MenuCatalog {

    // ======================================================================
    //  主菜单项
    // ======================================================================
    private static String[] mainLabels = {
            "快速登录", "登录游戏", "注册帐号", "修改密码", "取回密码",
            "游戏设置", "游戏官网", "关于我们",
    };
    /**
     * Parallel to mainLabels: entry i of one pairs with entry i of the other, so both must keep
     * the same length and order. Ids are not positions: 修改密码 is 10 and 游戏设置 is 7. Id 0 (快速登录) is
     * the one buildMainMenu can hide.
     */
    private static int[] mainIds = {
            0, 1, 2, 10, 4, 7, 9, 8,
    };

    // ======================================================================
    //  游戏菜单项
    // ======================================================================
    private static String[] gameLabels = {
            "主角", "魔宠", "天赋", "背包", "任务", "交互", "成就",
            "公会", "地图", "商店", "帮助", "设置", "退出",
    };
    /**
     * Parallel to gameLabels. buildGameMenu picks icons by id, not by row: 任务 has id 1 and 背包 has
     * id 2. Moving a label without its id leaves the icon with the id.
     */
    private static int[] gameIds = {
            0, 11, 12, 2, 1, 3, 6, 13, 7, 4, 8, 5, 9,
    };

    // ======================================================================
    //  邮件子菜单
    // ======================================================================
    private static String[] mailLabels = {
            "阅读邮件", "回复邮件", "写新邮件", "删除邮件", "删除已读", "删除全部", "返回",
    };
    /**
     * Parallel to mailLabels. 返回 is 8, not 6, so callers must switch on the id rather than the
     * row. buildMailMenu filters on these ids.
     */
    private static int[] mailIds = {
            0, 1, 2, 3, 4, 5, 8,
    };

    // ======================================================================
    //  交互菜单 (社交→交互)
    // ======================================================================
    private static String[] socialLabels = {
            "我要发言", "聊天记录", "周围玩家", "创建队伍",
            "离开队伍", "解散队伍", "关系列表", "邮件列表",
            "有奖推荐",
    };
    /**
     * Ids equal positions here. buildSocialMenu tests ids 3, 4 and 5 for the team rows and ids 0,
     * 1, 2 and 7 for icons.
     */
    private static int[] socialIds = {
            0, 1, 2, 3, 4, 5, 6, 7, 8,
    };

    // ======================================================================
    //  公会子菜单
    // ======================================================================
    private static String[] guildLabels = {
            "公会信息", "公会成员", "公会外交", "公告板",
    };
    /**
     * Ids start at 1, so each guild item's id is its position plus one.
     */
    private static int[] guildIds = {
            1, 2, 3, 4,
    };

    // ======================================================================
    //  公会公告
    // ======================================================================
    private static String[] announceLabels = {
            "写公告", "返回游戏",
    };
    /**
     * Like guildIds, these start at 1 rather than 0.
     */
    private static int[] announceIds = {
            1, 2,
    };

    // ======================================================================
    //  商店菜单
    // ======================================================================
    private static String[] shopLabels = {
            "游戏点商店", "金币商店", "快速充值",
    };
    private static int[] shopIds = {
            0, 1, 2,
    };

    // ======================================================================
    //  邮件操作菜单（子项根据邮件状态构建）
    // ======================================================================
    private static String[] readMailLabels;
    /**
     * Set in the static block below. buildReadMailMenu filters by position rather than by id,
     * which only works while these ids equal their positions.
     */
    private static int[] readMailIds;
    // 背包物品菜单 (buildUseMenu)
    private static String[] useLabels;
    /**
     * Ids are not positions: 装备 is 5 and 比较 is 8. buildUseMenu filters by id, so reordering rows
     * keeps its rules intact as long as each id moves with its label.
     */
    private static int[] useIds;
    static {
        // Static blocks run once, in text order, when the class is first initialized, so every
        // array is assigned before any build method can read it.
        String[] ul = {"使用", "装备", "使用", "比较", "丢弃", "返回"};
        int[] uk = {1, 5, 6, 8, 2, 7};
        useLabels = ul;
        useIds = uk;
        readMailLabels = (new String[]{
                "回复邮件", "提取附件", "查看附件", "删除邮件", "退回邮件", "返回",
        });
        readMailIds = (new int[]{0, 1, 2, 3, 4, 5});
    }

    // ======================================================================
    //  写邮件编辑菜单
    // ======================================================================
    private static String[] composeLabels;
    /**
     * Ids equal positions. buildComposeMenu hides positions 4 (移除附件) and 6 (设置价格), so inserting a
     * row before them changes which items it hides.
     */
    private static int[] composeIds;
    static {
        composeLabels = (new String[]{
                "立即发送", "添加附件", "添加魔宠", "添加金币",
                "移除附件", "修改内容", "设置价格", "取消发送",
        });
        composeIds = (new int[]{0, 1, 2, 3, 4, 5, 6, 7});
    }

    // ======================================================================
    //  玩家交互菜单
    // ======================================================================
    private static String[] nearbyLabels;
    private static int[] nearbyIds;
    static {
        nearbyLabels = (new String[]{
                "查看", "查看天赋", "邀请组队", "申请入队",
                "切磋", "偷袭", "密语", "写邮件",
                "加为好友", "邀请入会", "申请入会",
        });
        // Ids are not positions: 查看天赋 is 12 and 申请入队 is 8, so the on-screen order differs from the
        // id order.
        nearbyIds = (new int[]{0, 12, 1, 8, 2, 3, 4, 5, 6, 7, 9});
    }

    // ======================================================================
    //  路线菜单
    // ======================================================================
    private static String[] routeLabels;
    private static int[] routeIds;
    static {
        routeLabels = (new String[]{
                "自动寻路", "返回",
        });
        // Ids start at 10 rather than 0, and buildRouteMenu passes them through unchanged.
        routeIds = (new int[]{10, 11});
    }

    // ======================================================================
    //  公会成员操作菜单
    // ======================================================================
    private static String[] memberLabels;
    private static int[] memberIds;
    static {
        memberLabels = (new String[]{
                "查看", "密语", "写邮件", "加为好友", "邀请组队",
                "设置权限", "取消权限", "强制离会", "退出公会",
                "解散公会", "返回",
        });
        // Ids equal positions. buildMemberMenu tests ids 5 to 9 for officer actions and ids 0 to 4
        // for actions aimed at another member.
        memberIds = (new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
    }

    // ======================================================================
    //  查看菜单
    // ======================================================================
    private static String[] viewLabels;
    private static int[] viewIds;
    static {
        viewLabels = (new String[]{
                "查看", "返回",
        });
        // 返回 uses id 10 here, the same value as the 返回 row in memberIds.
        viewIds = (new int[]{0, 10});
    }

    // ======================================================================
    //  系统菜单
    // ======================================================================
    private static String[] systemLabels;
    private static int[] systemIds;
    static {
        systemLabels = (new String[]{
                "重选角色", "快捷键位", "系统设置", "关于我们",
        });
        // Ids are not positions: 重选角色 is listed first but has id 4, and 快捷键位 has id 0.
        systemIds = (new int[]{4, 0, 1, 3});
    }

    // ======================================================================
    //  角色开始菜单
    // ======================================================================
    private static String[] startLabels;
    private static int[] startIds;
    static {
        startLabels = (new String[]{
                "开始游戏", "删除角色",
        });
        startIds = (new int[]{0, 1});
    }

    // ======================================================================
    //  聊天消息菜单
    // ======================================================================
    private static String[] playerLabels;
    private static int[] playerIds;
    static {
        playerLabels = (new String[]{
                "发言", "密语", "写邮件", "加为好友", "查看消息",
                "查看附件", "玩家信息", "返回",
        });
        // Ids are out of order: 发言 is 5 and 返回 is 4. buildPlayerMenu filters on these ids, not on
        // rows.
        playerIds = (new int[]{5, 0, 6, 1, 2, 3, 7, 4});
    }

    // ======================================================================
    //  物品操作菜单
    // ======================================================================
    private static String[] equipLabels;
    private static int[] equipIds;
    static {
        equipLabels = (new String[]{
                "装备", "比较", "返回",
        });
        // 装备 is 2, 比较 is 1 and 返回 is 3. buildEquipMenu can hide only id 1.
        equipIds = (new int[]{2, 1, 3});
    }

    private static String[] bindLabels;
    private static int[] bindIds;
    // 魔宠 list's pet menu (buildPetMenu)
    private static String[] petLabels;
    private static int[] petIds;
    static {
        // buildPetMenu reads only entries 0 and 1 of petLabels and petIds and appends two rows of
        // its own, so both arrays need at least two entries.
        String[] sl = {"查看", "出战"};
        int[] il = {0, 1};
        petLabels = sl;
        petIds = il;
        bindLabels = (new String[]{
                "查看", "绑定",
        });
        bindIds = (new int[]{0, 1});
    }

    private static String[] itemLabels;
    private static byte[] itemKinds;
    static {
        String[] ll = {"全部", "宝石", "魔宠", "武器", "头盔", "项链",
                "饰品", "护肩", "衣服", "腰带", "裤子", "护腕", "戒指", "手套", "靴子"};
        int[] ids = {0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
                0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e};
        itemLabels = (new String[]{
                "存入", "取回", "购买", "锻造",
                "附魔", "精炼", "升级", "出售", "话费购买",
                "点数购买", "寄卖", "兑换", "打孔",
                "镶嵌", "绑定", "解绑", "返回",
        });
        // Each kind is both the filter key and the id of the item built from that row. The kinds
        // run 0, 1, 2 and then 4 to 16, with 3 moved to the end. So 返回 (kind 3) is the last row,
        // and a row's kind is not its position: 锻造 at row 3 has kind 4.
        itemKinds = (new byte[]{
                0, 1, 2, 4, 5, 6, 7, 8, 9, 10,
                11, 12, 13, 14, 15, 16, 3,
        });
    }

    private static String[] addLabels;
    private static byte[] addKinds;
    static {
        String[] al = {"角色用", "魔宠用", "返回"};
        byte[] ak = {0, 2, 1};
        addLabels = (new String[]{
                "添加", "返回",
        });
        // buildAddMenu uses these as ids, so 添加 is 0 and 返回 is 1.
        addKinds = (new byte[]{0, 1});
    }

    // ======================================================================
    //  帮助菜单
    // ======================================================================
    private static String[] topicLabels;
    private static byte[] topicKinds;
    private static int[] topicCodes;
    static {
        String[] tl = {"求助客服", "操作指令", "商店介绍", "基本玩法",
                "高级玩法", "角色属性", "游戏文化"};
        byte[] tk = {6, 0, 1, 2, 3, 4, 5};
        // The three topic arrays are parallel. buildTopicMenu puts topicKinds[i] in id and
        // topicCodes[i] in param, so 求助客服 gets id 6 with param 0 and 操作指令 gets id 0 with param
        // 10001.
        int[] tc = {0, 10001, 10002, 10003, 10004, 10005, 10006};
        topicLabels = tl;
        topicKinds = tk;
        topicCodes = tc;
    }

    // ======================================================================
    //  锁定菜单
    // ======================================================================
    private static String[] lockLabels;
    private static byte[] lockKinds;
    static {
        String[] ll = {"查看", "复仇", "锁定", "解锁", "密语", "写邮件"};
        // Kinds are not positions: 复仇, 锁定 and 解锁 are 10, 11 and 12, and 密语 is 1. buildLockMenu
        // filters on 11 and 12.
        byte[] lk = {0, 10, 11, 12, 1, 2};
        lockLabels = ll;
        lockKinds = lk;
    }

    // ======================================================================
    //  联系人菜单
    // ======================================================================
    private static String[] friendLabels;
    private static byte[] friendKinds;
    static {
        String[] fl = {"查看", "加为好友", "剔除名单", "返回"};
        // 加为好友 and 剔除名单 use kinds 13 and 14, and 返回 is 7, matching 返回 in contactIds.
        byte[] fk = {0, 13, 14, 7};
        friendLabels = fl;
        friendKinds = fk;
    }

    private static String[] contactLabels;
    private static int[] contactIds;
    static {
        String[] cl = {"查看", "密语", "写邮件", "邀请组队", "申请入队",
                "邀请入会", "添加好友", "删除好友", "拉黑名单", "返回"};
        // Ids are out of order: 申请入队 is 8 and 拉黑名单 is 9. buildContactMenu may drop id 4 (邀请入会),
        // and buildBlacklistMenu keeps only ids 5 and 7.
        int[] ci = {0, 1, 2, 3, 8, 4, 5, 6, 9, 7};
        contactLabels = cl;
        contactIds = ci;
    }

    // ======================================================================
    //  公会子菜单
    // ======================================================================
    private static byte[] detailKinds;
    private static String[] detailLabels;
    static {
        // Kinds start at 1. buildDetailMenu filters on kinds 1 and 2, so 返回 (kind 3) is never
        // dropped.
        byte[] dk = {1, 2, 3};
        String[] dl = {"查看详情", "本公会详情", "返回"};
        detailKinds = dk;
        detailLabels = dl;
    }

    private static byte[] guildSettingKinds;
    private static String[] guildSettingLabels;
    static {
        // 查看 is kind 4 and listed first. Kinds 1 to 3 are the rows buildGuildSettingMenu can hide,
        // one for each guildAttr value from 0 to 2.
        byte[] gk = {4, 0, 1, 2, 3};
        String[] gl = {"查看", "输入公会名设置", "设为中立", "设为同盟", "设为敌对"};
        guildSettingKinds = gk;
        guildSettingLabels = gl;
    }

    // ======================================================================
    //  属性加点菜单
    // ======================================================================
    private static byte[] pointKinds;
    private static String[] pointLabels;
    static {
        // 返回 jumps to kind 6, so the ids in this menu are not contiguous.
        byte[] pk = {0, 1, 2, 3, 6};
        String[] pl = {"加点", "查看", "重置", "保存", "返回"};
        pointKinds = pk;
        pointLabels = pl;
    }

    // ======================================================================
    //  选择/确认菜单
    // ======================================================================
    private static byte[] selectKinds;
    private static String[] selectLabels;
    static {
        byte[] sk = {0, 1};
        String[] sl = {"选择", "返回"};
        selectKinds = sk;
        selectLabels = sl;
    }

    private static String[] confirmLabels;
    private static byte[] confirmKinds;
    static {
        String[] cl = {"确定", "返回"};
        // 确定 and 返回 are kinds 4 and 5, not 0 and 1, so callers must compare against these values.
        byte[] ck = {4, 5};
        confirmLabels = cl;
        confirmKinds = ck;
    }

    // ======================================================================
    //  升级菜单
    // ======================================================================
    private static String[] upgradeLabels;
    private static byte[] upgradeKinds;
    static {
        String[] ul = {"升级", "修复", "重生", "返回"};
        // Upgrade ids start at 1 and run to 4 (返回), in row order.
        byte[] uk = {1, 2, 3, 4};
        upgradeLabels = ul;
        upgradeKinds = uk;
        String[] rl = {"致命抗性致命抗性致命抗性致命抗性致命抗性",
                "重击抗性", "沉默抗性", "混乱搞性", "定身抗性"};
        byte[] rk = {1, 2, 3, 4, 5};
    }

        // ======================================================================
    //  构建方法
    // ======================================================================
    public static final MenuItem2[] buildMainMenu() {
        // Any exception in the loop makes the method return null instead of an array, so callers
        // must handle a null main menu.
        try {
            ObjectList al = new ObjectList();
            for (int i = 0; i < mainLabels.length; i++) {
                // 快速登录 (id 0) appears only when GameFormScreen.savedAccount is non-null and not
                // the empty string. With no saved account the menu starts at 登录游戏 and has 7 items
                // instead of 8.
                if (mainIds[i] == 0 && (GameFormScreen.savedAccount == null
                        || GameFormScreen.savedAccount.equals("")))
                    continue;
                MenuItem2 a = new MenuItem2();
                a.label = mainLabels[i];
                a.id = mainIds[i];
                al.add(a);
            }
            // The list holds only the kept items, so the array is sized exactly to them and has no
            // empty slots. Most filtered builders below end the same way.
            MenuItem2[] r = new MenuItem2[al.size()];
            al.copyInto(r);
            return r;
        } catch (Exception _ex) {
            return null;
        }
    }

    public static final MenuItem2[] buildGameMenu(int cursor) {
        MenuItem2[] r = new MenuItem2[gameLabels.length];
        for (int i = 0; i < gameLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = gameLabels[i];
            r[i].id = gameIds[i];
            // Every game item gets type 1. The social, system, shop, topic and guild builders use
            // types 2, 3, 4, 5 and 6.
            r[i].type = 1;
            // Only ids 1 (任务) and 2 (背包) get an icon, 51 and 55. Every other item keeps whatever
            // iconId a new MenuItem2 starts with.
            switch (gameIds[i]) {
            case 0x01:
                r[i].iconId = 51;
                break;

            case 0x02:
                r[i].iconId = 55;
                break;
            }
        }

        return r;
    }

    public static final MenuItem2[] buildMailMenu(MenuItem2 data) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < mailLabels.length; i++) {
            MenuItem2 a = new MenuItem2();
            // With data null, ids 0, 1, 3, 4 and 5 are skipped, leaving [写新邮件, 返回].
            if (data == null) {
                switch (mailIds[i]) {
                case 0: // '\0'
                case 1: // '\001'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                    continue;
                }
            } else {
                // With a mail given, category 1 hides 回复邮件 (id 1) and category 2 hides 删除邮件 (id
                // 3). Any other category shows all seven rows.
                switch (data.category) {
                case 1: // '\001'
                    if (mailIds[i] == 1)
                        continue;
                    break;

                case 2: // '\002'
                    if (mailIds[i] == 3)
                        continue;
                    break;
                }
            }
            a.label = mailLabels[i];
            a.id = mailIds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildSocialMenu(int mode) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < socialLabels.length; i++) {
            // 创建队伍 (id 3) shows only without a team, 离开队伍 (id 4) only for a team member who is
            // not leader, and 解散队伍 (id 5) only for a team leader. Exactly one of the three is
            // offered.
            if (socialIds[i] == 3 && GameData.getInstance().inTeam)
                continue;
            if (socialIds[i] == 4
                    && (!GameData.getInstance().inTeam || GameData
                            .getInstance().isTeamLeader && GameData.getInstance().inTeam))
                continue;
            if (socialIds[i] == 5
                    && (!GameData.getInstance().inTeam || !GameData
                            .getInstance().isTeamLeader && GameData.getInstance().inTeam))
                continue;
            MenuItem2 a = new MenuItem2();
            a.label = socialLabels[i];
            a.id = socialIds[i];
            a.type = 2;
            // Type 2 marks every social item. Icons go only to ids 0, 2, 7 and 1, and the other
            // rows keep the default iconId.
            switch (socialIds[i]) {
            case 0: // '\0'
                a.iconId = 48;
                break;

            case 2: // '\002'
                a.iconId = 49;
                break;

            case 7: // '\007'
                a.iconId = 42;
                break;

            case 1: // '\001'
                a.iconId = 35;
                break;
            }
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildGuildMenu(byte flag) {
        MenuItem2[] r = new MenuItem2[guildLabels.length];
        for (int i = 0; i < guildLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = guildLabels[i];
            r[i].id = guildIds[i];
            // All four guild rows are copied with type 6, and their ids come from guildIds, so
            // they run from 1 to 4.
            r[i].type = 6;
        }

        return r;
    }

    public static final MenuItem2[] buildAnnouncementMenu() {
        // Both rows are copied with no type set, so the items keep MenuItem2's default type.
        MenuItem2[] r = new MenuItem2[announceLabels.length];
        for (int i = 0; i < announceLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = announceLabels[i];
            r[i].id = announceIds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildShopMenu(int cursor) {
        MenuItem2[] r = new MenuItem2[shopLabels.length];
        for (int i = 0; i < shopLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = shopLabels[i];
            r[i].id = shopIds[i];
            r[i].type = 4;
        }

        return r;
    }

    /**
     * Filters by array position i, not by id. readMailIds equal the positions today, so reordering
     * readMailLabels means changing these indexes. msg must be non-null. Exactly one of 删除邮件 (i 3) and
     * 退回邮件 (i 4) shows: 退回 only for type 2, 删除 for every other type.
     */
    public static final MenuItem2[] buildReadMailMenu(MenuItem2 msg) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < readMailLabels.length; i++) {
            MenuItem2 a = new MenuItem2();
            if (msg.category == 1 && i == 0)
                continue;
            // With amount 0 or less and hasAttachment 0, both attachment rows go. With
            // hasAttachment 1 only 查看附件 goes, leaving 提取附件. A positive amount keeps both rows
            // whatever hasAttachment is. Example: a category-2 mail with amount 0 and
            // hasAttachment 0 gives [回复邮件, 退回邮件, 返回].
            if (msg.amount <= 0 && msg.hasAttachment == 0 && (i == 1 || i == 2))
                continue;
            if (msg.amount <= 0 && msg.hasAttachment == 1 && i == 2)
                continue;
            if (msg.category == 2 && i == 3)
                continue;
            if (msg.category != 2 && i == 4)
                continue;
            a.label = readMailLabels[i];
            a.id = readMailIds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildComposeMenu(MailInfo mail) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < composeLabels.length; i++) {
            MenuItem2 a = new MenuItem2();
            // mail must be non-null. With attachCount 0, positions 4 (移除附件) and 6 (设置价格) are
            // skipped, giving six rows. Any other count, negative included, shows all eight.
            if (mail.attachCount == 0 && i == 4)
                continue;
            if (mail.attachCount == 0 && i == 6)
                continue;
            a.label = composeLabels[i];
            a.id = composeIds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildNearbyMenu() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < nearbyLabels.length; i++) {
            MenuItem2 a = new MenuItem2();
            a.label = nearbyLabels[i];
            // No filtering is done here: all eleven rows come back in list order with their ids
            // from nearbyIds.
            a.id = nearbyIds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildRouteMenu() {
        MenuItem2[] r = new MenuItem2[routeLabels.length];
        for (int i = 0; i < routeLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = routeLabels[i];
            r[i].id = routeIds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildMemberMenu(MenuItem2 member) {
        GameData ps = GameData.getInstance();
        ObjectList list = new ObjectList();
        // GameData.guildStatus selects the rule set. Status 0 returns null, so there is no menu.
        // Statuses 1 and 2 drop the officer actions. Status 3 drops 退出公会 and gates the permission
        // rows on member.role. Any other value keeps every row except the self-directed ones.
        // member must be non-null whenever the status is not 0.
        switch (GameData.guildStatus) {
        case 0: // '\0'
            return null;

        case 1: // '\001'
        case 2: // '\002'
            for (int i = 0; i < memberLabels.length; i++) {
                if (memberIds[i] == 5 || memberIds[i] == 6
                        || memberIds[i] == 7 || memberIds[i] == 9)
                    continue;
                // For yourself (member.id equal to the player id) ids 0 to 4 go. So status 1 or 2
                // leaves [退出公会, 返回] for yourself and seven rows for anyone else.
                if ((memberIds[i] == 0 || memberIds[i] == 1 || memberIds[i] == 2
                        || memberIds[i] == 3 || memberIds[i] == 4)
                        && member.id == GameData.getPlayerId())
                    continue;
                MenuItem2 a = new MenuItem2();
                a.label = memberLabels[i];
                a.id = memberIds[i];
                list.add(a);
            }

            break;

        case 3: // '\003'
            for (int i = 0; i < memberLabels.length; i++) {
                if (memberIds[i] == 8)
                    continue;
                // Status 3 never offers 退出公会. For yourself 强制离会 goes as well, so together with the
                // permission checks below you are left with [解散公会, 返回].
                if ((memberIds[i] == 0 || memberIds[i] == 1 || memberIds[i] == 2
                        || memberIds[i] == 3 || memberIds[i] == 4 || memberIds[i] == 7)
                        && member.id == GameData.getPlayerId())
                    continue;
                // 设置权限 shows only for another member whose role is 1, and 取消权限 only for role 2, so
                // at most one of the two appears.
                if (memberIds[i] == 5
                        && (member.id == GameData.getPlayerId()
                        || member.role != 1))
                    continue;
                if (memberIds[i] == 6
                        && (member.id == GameData.getPlayerId()
                        || member.role != 2))
                    continue;
                MenuItem2 a = new MenuItem2();
                a.label = memberLabels[i];
                a.id = memberIds[i];
                list.add(a);
            }

            break;

        default:
            for (int i = 0; i < memberLabels.length; i++) {
                // In the default case every row is kept except ids 0 to 4 for yourself, so
                // yourself gets the six rows from 设置权限 to 返回.
                if ((memberIds[i] == 0 || memberIds[i] == 1 || memberIds[i] == 2
                        || memberIds[i] == 3 || memberIds[i] == 4)
                        && member.id == GameData.getPlayerId())
                    continue;
                MenuItem2 a = new MenuItem2();
                a.label = memberLabels[i];
                a.id = memberIds[i];
                list.add(a);
            }

            break;
        }
        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildViewMenu() {
        MenuItem2[] r = new MenuItem2[viewLabels.length];
        for (int i = 0; i < viewLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = viewLabels[i];
            r[i].id = viewIds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildSystemMenu(int cursor) {
        MenuItem2[] r = new MenuItem2[systemLabels.length];
        for (int i = 0; i < systemLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = systemLabels[i];
            r[i].id = systemIds[i];
            // Every system item gets type 3. Ids come from systemIds, not from the row index.
            r[i].type = 3;
        }

        return r;
    }

    public static final MenuItem2[] buildStartMenu() {
        MenuItem2[] r = new MenuItem2[startLabels.length];
        for (int i = 0; i < startLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = startLabels[i];
            r[i].id = startIds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildPlayerMenu(MenuItem2 target) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < playerLabels.length; i++) {
            // With target null only 发言 (5) and 返回 (4) survive. Each later check tests the id
            // first, so for those two ids target is never dereferenced.
            if (target == null
                    && (playerIds[i] == 6 || playerIds[i] == 0
                            || playerIds[i] == 1 || playerIds[i] == 2
                            || playerIds[i] == 3 || playerIds[i] == 7))
                continue;
            // 密语, 加为好友, 写邮件 and 玩家信息 (ids 0, 1, 6 and 7) are hidden when target.type is 6, or when
            // target.type is not 2 and target.userId is the player's own id.
            if ((playerIds[i] == 0 || playerIds[i] == 1 || playerIds[i] == 6 || playerIds[i] == 7)
                    && (target.type == 6
                            || target.type != 2 && target.userId == GameData.getPlayerId()))
                continue;
            // 查看附件 (id 3) appears only when target.sortKey is zero or positive.
            if (playerIds[i] == 3 && target.sortKey < 0L)
                continue;
            MenuItem2 a = new MenuItem2();
            a.label = playerLabels[i];
            a.id = playerIds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildEquipMenu(byte category) {
        ObjectList list = new ObjectList();
        MenuItem2 a = null;
        for (int i = 0; i < equipIds.length; i++) {
            // Only 比较 (id 1) is conditional and is hidden for category 38. 装备 and 返回 always show.
            if (equipIds[i] == 1 && category == 38)
                continue;
            a = new MenuItem2();
            a.label = equipLabels[i];
            a.id = equipIds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    /** A pet's menu: 查看, 出战 (9031), 改名 (form 21), 返回. */
    public static final MenuItem2[] buildPetMenu() {
        String[] labels = {petLabels[0], petLabels[1], "改名", "返回"};
        // 改名 and 返回 get ids 2 and 3 written here rather than read from a field. With petIds {0, 1}
        // the four ids run from 0 to 3.
        int[] ids = {petIds[0], petIds[1], 2, 3};
        MenuItem2[] r = new MenuItem2[labels.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = labels[i];
            r[i].id = ids[i];
        }
        return r;
    }

    /**
     * A bag item's menu: equipment (categories 1-3) gets 装备 and 比较, any other item 使用 (id 1);
     * 丢弃 and 返回 always show. Id 6 (the second 使用) is not offered.
     */
    public static final MenuItem2[] buildUseMenu(byte category) {
        // Categories 1 to 3 count as equipment. Every other value, including 0 and negatives, is
        // treated as a usable item.
        boolean equipment = category >= 1 && category <= 3;
        ObjectList list = new ObjectList();
        for (int i = 0; i < useLabels.length; i++) {
            // Example: category 2 gives [装备, 比较, 丢弃, 返回] with ids 5, 8, 2 and 7. Category 0 gives
            // [使用, 丢弃, 返回] with ids 1, 2 and 7.
            if (useIds[i] == 6 || useIds[i] == 1 && equipment
                    || (useIds[i] == 5 || useIds[i] == 8) && !equipment)
                continue;
            MenuItem2 a = new MenuItem2();
            a.label = useLabels[i];
            a.id = useIds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildBindMenu() {
        MenuItem2[] r = new MenuItem2[bindLabels.length];
        for (int i = 0; i < bindLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = bindLabels[i];
            r[i].id = bindIds[i];
        }

        return r;
    }

    /**
     * The filters test itemKinds values, not array positions, and a.id gets that kind. Kind 3 (返回,
     * stored last) matches no filter, so it always shows. Kinds 9 and 10 are always dropped here
     * and appear only in buildPurchaseMenu. Example: itemKind 2 passes only kinds 1 and 3, giving
     * [取回, 返回].
     */
    public static final MenuItem2[] buildItemActionMenu(byte itemKind) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < itemLabels.length; i++) {
            // Each check pairs one kind with the itemKind values that allow it. 存入 needs 1 or 22,
            // 取回 needs 2, 18 or 23, and 购买 needs 4 or 20.
            if (itemKinds[i] == 0 && itemKind != 1 && itemKind != 22)
                continue;
            if (itemKinds[i] == 1 && itemKind != 2 && itemKind != 18
                    && itemKind != 23)
                continue;
            if (itemKinds[i] == 2 && itemKind != 4 && itemKind != 20)
                continue;
            // 出售 needs 6, so itemKind 6 yields [出售, 返回]. 寄卖 needs 10 and 兑换 needs 35.
            if (itemKinds[i] == 8 && itemKind != 6)
                continue;
            if (itemKinds[i] == 11 && itemKind != 10)
                continue;
            if (itemKinds[i] == 12 && itemKind != 35)
                continue;
            if (itemKinds[i] == 9 || itemKinds[i] == 10)
                continue;
            // 锻造, 附魔, 精炼 and 升级 need itemKind 5, 15, 16 and 14 respectively.
            if (itemKinds[i] == 4 && itemKind != 5)
                continue;
            if (itemKinds[i] == 5 && itemKind != 15)
                continue;
            if (itemKinds[i] == 6 && itemKind != 16)
                continue;
            if (itemKinds[i] == 7 && itemKind != 14)
                continue;
            // 打孔 needs 29, 绑定 needs 31, 镶嵌 needs 30 or 33, and 解绑 needs 32.
            if (itemKind != 29 && itemKinds[i] == 13)
                continue;
            if (itemKind != 31 && itemKinds[i] == 15)
                continue;
            if (itemKind != 30 && itemKind != 33 && itemKinds[i] == 14)
                continue;
            if (itemKind != 32 && itemKinds[i] == 16)
                continue;
            MenuItem2 a = new MenuItem2();
            a.label = itemLabels[i];
            // The kind, not the position, becomes the id, so the caller sees 返回 as 3 and 锻造 as 4.
            a.id = itemKinds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static MenuItem2[] buildPurchaseMenu() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < itemLabels.length; i++) {
            // Keeps exactly kinds 9, 10 and 3, giving [话费购买, 点数购买, 返回] with ids 9, 10 and 3 in
            // itemLabels order.
            if (itemKinds[i] != 9 && itemKinds[i] != 10 && itemKinds[i] != 3)
                continue;
            MenuItem2 a = new MenuItem2();
            a.label = itemLabels[i];
            a.id = itemKinds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildAddMenu() {
        MenuItem2[] r = new MenuItem2[addLabels.length];
        for (int i = 0; i < addLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = addLabels[i];
            r[i].id = addKinds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildTopicMenu(int cursor) {
        MenuItem2[] r = new MenuItem2[topicLabels.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = topicLabels[i];
            r[i].id = topicKinds[i];
            // Type 5 marks every topic item, and param carries the topicCodes entry from the same
            // position as the id.
            r[i].type = 5;
            r[i].param = topicCodes[i];
        }

        return r;
    }

    public static final MenuItem2[] buildFriendMenu() {
        // The result is sized from friendKinds while labels are read from friendLabels, so
        // friendLabels must be at least as long. All four rows are returned.
        MenuItem2[] r = new MenuItem2[friendKinds.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = friendLabels[i];
            r[i].id = friendKinds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildContactMenu() {
        GameData ps = GameData.getInstance();
        ObjectList list = new ObjectList();
        for (int i = 0; i < contactLabels.length; i++) {
            new MenuItem2();
            MenuItem2 a = null;
            // Guild statuses 1, 2 and 3 keep every row. Any other status, 0 included, drops 邀请入会
            // (id 4) and gives nine rows.
            switch (GameData.guildStatus) {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                break;

            default:
                if (contactIds[i] == 4)
                    continue;
                break;
            }
            a = new MenuItem2();
            a.label = contactLabels[i];
            a.id = contactIds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildBlacklistMenu() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < contactLabels.length; i++) {
            MenuItem2 a = new MenuItem2();
            // Only 添加好友 (5) and 返回 (7) are kept, in contactLabels order, so the blacklist menu
            // always has two items.
            if (contactIds[i] == 5 || contactIds[i] == 7) {
                a.label = contactLabels[i];
                a.id = contactIds[i];
                list.add(a);
            }
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    /**
     * target.locked true shows 解锁 and hides 锁定, and false does the reverse, so exactly one
     * appears. target must be non-null.
     */
    public static final MenuItem2[] buildLockMenu(MenuItem2 target) {
        ObjectList list = new ObjectList();
        MenuItem2 a = null;
        for (int i = 0; i < lockKinds.length; i++) {
            if (lockKinds[i] == 11 && target.locked)
                continue;
            if (lockKinds[i] == 12 && !target.locked)
                continue;
            a = new MenuItem2();
            a.label = lockLabels[i];
            // The id is the kind, so 复仇 is 10. For an unlocked target the result is [查看, 复仇, 锁定,
            // 密语, 写邮件].
            a.id = lockKinds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildDetailMenu(byte detailType, boolean hasInfo) {
        ObjectList list = new ObjectList();
        MenuItem2 a = null;
        for (int i = 0; i < detailKinds.length; i++) {
            // detailType 17 drops 查看详情 (kind 1) when hasInfo is false. Types 21 and 22 do the same
            // and also always drop 本公会详情 (kind 2). Any other type keeps all three rows. Example:
            // type 21 with hasInfo false gives only [返回].
            if (detailType == 17) {
                if (detailKinds[i] == 1 && !hasInfo)
                    continue;
            } else if ((detailType == 21 || detailType == 22)
                    && (detailKinds[i] == 1 && !hasInfo || detailKinds[i] == 2))
                continue;
            a = new MenuItem2();
            a.label = detailLabels[i];
            a.id = detailKinds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildGuildSettingMenu(byte guildAttr) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < guildSettingKinds.length; i++) {
            // guildAttr 0, 1 or 2 hides kind guildAttr + 1 (设为中立, 设为同盟 or 设为敌对), and any other
            // value keeps all five rows. Example: guildAttr 1 gives [查看, 输入公会名设置, 设为中立, 设为敌对].
            if (guildAttr == 0 && guildSettingKinds[i] == 1)
                continue;
            if (guildAttr == 1 && guildSettingKinds[i] == 2)
                continue;
            if (guildAttr == 2 && guildSettingKinds[i] == 3)
                continue;
            MenuItem2 a = new MenuItem2();
            a.label = guildSettingLabels[i];
            a.id = guildSettingKinds[i];
            list.add(a);
        }

        MenuItem2[] r = new MenuItem2[list.size()];
        list.copyInto(r);
        return r;
    }

    public static final MenuItem2[] buildPointMenu() {
        // Sized from pointKinds, so pointLabels must be at least as long. All five rows are
        // returned, with 返回 as id 6.
        MenuItem2[] r = new MenuItem2[pointKinds.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = pointLabels[i];
            r[i].id = pointKinds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildSelectMenu() {
        // Sized from selectKinds, giving 选择 id 0 and 返回 id 1.
        MenuItem2[] r = new MenuItem2[selectKinds.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = selectLabels[i];
            r[i].id = selectKinds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildConfirmMenu() {
        // Ids come from confirmKinds, so 确定 is 4 and 返回 is 5.
        MenuItem2[] r = new MenuItem2[confirmLabels.length];
        for (int i = 0; i < confirmLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = confirmLabels[i];
            r[i].id = confirmKinds[i];
        }

        return r;
    }

    public static final MenuItem2[] buildUpgradeMenu() {
        // All four rows are returned with ids 1 to 4 from upgradeKinds and no type set.
        MenuItem2[] r = new MenuItem2[upgradeLabels.length];
        for (int i = 0; i < upgradeLabels.length; i++) {
            r[i] = new MenuItem2();
            r[i].label = upgradeLabels[i];
            r[i].id = upgradeKinds[i];
        }

        return r;
    }


}
