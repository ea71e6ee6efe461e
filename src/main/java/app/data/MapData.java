/*
 * Fight and upgrade tables kept in code: the skill upgrade requirements, the action table of each
 * fight character and the per-level values of the heroes' battle skills.
 */
package app.data;

public class MapData {
	/*
	 * Upgrades, [slot 0-11][level - 1][18]: col 0 the hero level needed, 1-11 the level needed of
	 * slot col-1, 12-16 the counts of materials 15-19 used, 17 the bonus at that level. Row n holds
	 * what level n + 1 needs, so a slot with two rows tops out at level 2. Slots 0-5 raise HP, MP
	 * and the four weapon values, 6-11 are the battle skills of shape 1.
	 */
	public static short[][][] upgradeLevels = {
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 20 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 20 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 10 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 10 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 10 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 10 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 } },
			{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0 } } };
	/*
	 * [character type][action][12]: action 0 an item, 1 the attack, 2 and up the skills in list
	 * order. Col 0 skill type (0 hit the target, 1 hit all, 2 heal, 3 nothing more, 6 buff, 9 drain,
	 * 10 type 7 or 8 by skill level), 1 the position in the action's sequence where effect
	 * fight_skill/<col 2> starts, 4/5 its speed, 6/7/9/10 the same for a second effect at the
	 * target, 11 the position where the target takes the hit pose; 99 is a position never reached
	 * (-1 is, right after the sequence starts). Types 0 and 1 are the heroes (shape 0, 1), 2 and 3
	 * the robot enemy.
	 */
	public static short[][][] fightActions = {
			{ { 3, 99, 0, 0, 0, 0, 99, 0, 0, 0, 0, 99 }, { 0, 99, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 },
					{ 0, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 }, { 0, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 },
					{ 2, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 99 }, { 1, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 } },
			{ { 3, 99, 0, 0, 0, 0, 99, 0, 0, 0, 0, 99 }, { 0, 99, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 },
					{ 0, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 }, { 6, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 99 },
					{ 6, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 99 }, { 6, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 99 },
					{ 10, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 }, { 9, 1, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 } },
			{ { 3, 99, 0, 0, 0, 0, 99, 0, 0, 0, 0, 99 }, { 0, 99, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 } },
			{ { 3, 99, 0, 0, 0, 0, 99, 0, 0, 0, 0, 99 }, { 0, 99, 0, 0, 0, 0, 99, 0, 0, 0, 0, 1 } } };
	/*
	 * Battle skills, [shape][skill][level][14]: 0 magic attack %, 1 physical attack %, 2/3 physical
	 * and magic defence %, 4 drain %, 5 MP gain %, 6 heal %, 7 MP cost (a % of max MP for shape 1
	 * skill 3), 8 speed %, 10 turns of a buff, 12 critical %, 13 1 for a single target (type 10).
	 * Shape 0 has one row. Shape 1 has one row per level, level n in row n - 1, as in upgradeLevels.
	 */
	public static short[][][][] skillLevels = {
			{ { { 100, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0 } }, { { 0, 100, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0 } },
					{ { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } }, { { 100, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0 } } },
			{
					{ { 0, 100, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 10, 0 }, { 0, 100, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 10, 0 } },
					{ { 0, 0, 20, 20, 0, 0, 0, 10, 0, 0, 3, 0, 0, 0 }, { 0, 0, 20, 20, 0, 0, 0, 10, 0, 0, 3, 0, 0, 0 } },
					{ { 0, 0, 0, 0, 0, 0, 0, 10, 20, 0, 3, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 10, 20, 0, 3, 0, 0, 0 } },
					{ { 0, 0, 0, 0, 0, 0, 20, 10, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 20, 10, 0, 0, 0, 0, 0, 0 } },
					{ { 100, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 1 }, { 100, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 1 } },
					{ { 0, 0, 0, 0, 20, 20, 0, 10, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 20, 20, 0, 10, 0, 0, 0, 0, 0, 0 } } } };
}
