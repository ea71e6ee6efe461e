/*
 * The game's texts, kept in code. GameCanvas copies the arrays into its own fields when the game
 * data loads; the renderers read some of them directly. Indices are those the data resources use:
 * tipTexts by the script actions (/data_game 1 col 10) and the task table (/data_game 2), itemNames
 * by item id, chapterNames by level.
 */
package app.data;

public class GameStrings {
	// One name per level (/data_menu 11 row): the save slot label and the map's top-right corner.
	public static String[] chapterNames = { "星港", "旧城", "旧城", "旧城", "黑牢号" };
	public static String[] locationNames = chapterNames;
	// The three help pages and the about page; '/' breaks a line.
	public static String[] helpTexts = { "移动：方向键或2、4、6、8键。/调查、对话：5键。", "左软键：菜单。/右软键：当前任务。",
			"战斗：攻击、防御、逃跑、/技能和道具。" };
	public static String[] aboutTexts = { "角色扮演游戏/示例工坊" };
	/*
	 * Story, task, scene and message texts. 0 is the intro. A text scene is '$'-separated lines,
	 * each starting with its speaker's letter ('A' + characterNames index). The trial check writes
	 * entry 48 (through loreLines, the same array).
	 */
	public static String[] tipTexts = { "阿尔里斯来到了星港。", "任务：和老人谈谈。", "任务：把信送到旧城。", "任务：去港口启动飞船。",
			"C你就是阿尔里斯吧？$A是我。$C请把这封信送到旧城。", "路人离开了。", "星港的西边是一片荒地。", "C小心，有机器人！$A我来对付它们。",
			"D你是来送信的吗？$A是的，请收下。", "请锁定行星。", "行星已经锁定。", "门上的电子锁亮了。", "飞船启动了。", "飞船离开了星港。",
			"飞船起飞！", "飞船正在航行……", "全剧终。", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……",
			"……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……", "……",
			"……", "……", "……" };
	public static String[] loreLines = tipTexts;
	/*
	 * Loaded into the field upgradeNames: 0 the hero (level requirement), 1-12 the upgradable skills
	 * 0-11 (6-11 are the battle skills of skillNames[1]), 13-17 the materials, item ids 15-19.
	 */
	public static String[] upgradeNames = { "主角", "生命强化", "魔法强化", "魔攻强化", "魔防强化", "物攻强化", "物防强化", "强击", "铁壁", "疾风",
			"破釜沉舟", "魔弹", "吸魂", "红色碎片", "蓝色碎片", "绿色碎片", "黄色碎片", "紫色碎片" };
	// By item id: 0-6 restore HP/MP, 7-14 kept items, 15-19 upgrade materials.
	public static String[] itemNames = { "生命药剂", "魔法药剂", "大生命药剂", "大魔法药剂", "小生命药剂", "小魔法药剂", "全能药剂", "信", "钥匙",
			"芯片", "电池", "零件", "徽章", "地图", "星图", "红色碎片", "蓝色碎片", "绿色碎片", "黄色碎片", "紫色碎片" };
	// Battle skills of the two heroes by fighter shape (0, 1); entry 0 is not shown.
	public static String[][] skillNames = { { "", "魔光斩", "重斩", "回复术", "雷暴" },
			{ "", "强击", "铁壁", "疾风", "破釜沉舟", "魔弹", "吸魂" } };
	// Text scene speakers, by letter: A, B, C, D.
	public static String[] characterNames = { "阿尔里斯", "赞恩", "老人", "村民" };
}
