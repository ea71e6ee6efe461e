package Controller;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter {
    //角色正常的动作是0
    //角色被杀死的动作是3
    //角色防御的动作是4

    int attack;//攻击力
    int defense;//防御
    int speed;//攻速
    public int hp;//hp
    public int maxHp;
    public int energy;//怒气
    public int maxEnergy;
    int frame;//当前所处的帧数
    int action;//当前所处的动作,

    GameCanvas game;
    public int kind;//kind表示这个精灵是哪一个精灵，这里0主角,1表示其他的精灵。
    public int shape;//shape表示这是哪一个主角，哪一个玩家,哪一个主角
    int group;//group表示种族

    public SpriteAnimation animation;
    public int bodyHeight;
    public int gauge;//当前进度条的长度,每移动一次，gauge加上speed
    static final int MAX_GAUGE = 500;//最大进度长度,gauge>=500则角色的头像走到最右边
    int fallOffset;//角色掉落时的偏移量
    int fallSpeed;//角色死亡时的下落速度
    //---------------------------------------------
    public int skillCount;
    boolean charging;//是否处于蓄力状态
    boolean defending;//是否处于防御状态
    boolean dead;//是否已经死亡
    int physicalAttack;//物理攻击
    int physicalDefense;//物理防御
    int magicAttack;//魔法攻击
    int magicDefense;//魔法防御
    public int speedBuff;//增加进度
    int reserveCount;
    boolean attacking;
    public int defenseBuff;
    int level;//等级
    public int popupY;//伤害数字飘
    int hpChange;//待显示的hp变化
    int energyChange;//待显示的怒气变化
    static final int ICON_SIZE = 16;

    Fighter(GameCanvas game, int shape, int level, Image spriteImg, short[] moduleData, short[][] frameData, short[][] sequences, int originX, int originY, int kind) {
        try {
            this.game = game;
            this.kind = kind;
            initCharacter(shape, level, spriteImg, moduleData, frameData, sequences, originX, originY);
        } catch (Exception exception) {
            System.out.println("initFightErro:" + exception.toString());
        }
    }

    void initCharacter(int shape, int level, Image spriteImg, short[] moduleData, short[][] frameData, short[][] sequences, int originX, int originY) {
        int step = 0;
        try {
            hpChange = 0;
            this.shape = shape;
            this.level = level;
            // step records the last step reached, so the catch can log where initialisation
            // stopped. The fighter may be left partly set up.
            step = 10;
            if (kind == 0) {//表示他是角色
                attack = game.hero.attack;
                maxHp = game.hero.maxHp;
                hp = game.hero.hp;
                energy = game.hero.energy;
                maxEnergy = game.hero.maxEnergy;
                speed = game.hero.battleSpeed;
                if (MainMIDlet.debugMode) {
                    speed *= 4;
                }

                // A positive upgradeSlots value is a 1-based row into upgradeLevels. Column 17 plus
                // the slot's base stat (baseMagicAttack, baseMagicDefense, basePhysicalAttack or
                // basePhysicalDefense) becomes the stat, and an empty slot leaves it at 0.
                if (game.upgradeSlots[0][2] > 0) {
                    magicAttack = game.baseMagicAttack + game.upgradeLevels[2][game.upgradeSlots[0][2] - 1][17];
                }
                if (game.upgradeSlots[0][3] > 0) {
                    magicDefense = game.baseMagicDefense + game.upgradeLevels[3][game.upgradeSlots[0][3] - 1][17];
                }
                if (game.upgradeSlots[0][4] > 0) {
                    physicalAttack = game.basePhysicalAttack + game.upgradeLevels[4][game.upgradeSlots[0][4] - 1][17];
                }
                if (game.upgradeSlots[0][5] > 0) {
                    physicalDefense = game.basePhysicalDefense + game.upgradeLevels[5][game.upgradeSlots[0][5] - 1][17];
                }
            } else {//角色是怪物
                // The unsigned shift makes the random value non-negative, so the modulo gives an
                // index from 0 to monsterStats.length - 1. An empty monsterStats throws here, which the
                // catch below only logs.
                int row = (game.random.nextInt() >>> 1) % game.monsterStats.length;
                step = 100;
                int total = level * 3;
                int minions_attack = (game.random.nextInt() >>> 1) % total;
                step = 101;
                // minions_attack is always below total, so this bound is at least 1 and the
                // leftover minions_maxHp is at least 1. For example, level 2 gives total 6; attack
                // 4 leaves speed 0 or 1 and maxHp 2 or 1. A level of 0 makes total 0 and throws
                // at the modulo above.
                int minions_speed = (game.random.nextInt() >>> 1) % (total - minions_attack);
                int minions_maxHp = total - minions_attack - minions_speed;
                step = 103;
                if (this.shape == 2) {//shape为2时使用固定属性
                    if (level == 1) {
                        minions_attack = 50;
                        minions_speed = 10;
                        minions_maxHp = 13;
                    } else if (level == 2) {
                        minions_attack = 46;
                        minions_speed = 18;
                        minions_maxHp = 17;
                    } else if (level == 3) {
                        minions_attack = 55;
                        minions_speed = 14;
                        minions_maxHp = 14;
                    }
                    // From here on the fixed-stat monster counts as level 10. That squares to 100
                    // in maxHp and is worth 9 + 11 * 10 = 119 experience when it is beaten.
                    this.level = 10;
                }
                attack = (game.monsterStats[row][0] + minions_attack) * 3;
                // For example, a monsterStats value plus speed of 40 gives 45 * 40 / 100 + 40 / 20
                // + 1 = 18 + 2 + 1 = 21. The step below then scales it to 168.
                speed = (45 * (game.monsterStats[row][1] + minions_speed)) / 100 + (game.monsterStats[row][1] + minions_speed) / 20 + 1;
                maxHp = (minions_maxHp + game.monsterStats[row][2] + 5) * this.level * this.level + 100;
                hp = maxHp;
            }
            // This applies to both heroes and monsters, so every gauge step is eight times the
            // base speed. In debug mode the hero's speed is 32 times its base.
            speed *= 8;
            step = 1;
            animation = null;
            for (int i = moduleData.length; --i >= 0; ) {
                // Negative entries are masked to their low 8 bits, turning -1 into 255. This
                // changes the caller's array in place, and running it again has no further effect.
                if (moduleData[i] < 0) {
                    moduleData[i] &= 255;
                }
            }

            animation = new SpriteAnimation(spriteImg, moduleData, frameData, sequences, game);
            animation.homeX = originX;
            animation.originX = originX;

            animation.homeY = originY;
            animation.originY = originY;

            skillCount = animation.frames.length - 9;
            step = 3;
            setAction(0);
            step = 4;
            step = 7;
            group = game.characterTable[this.shape][2];
            int height = game.characterTable[this.shape][3];
            fallOffset = height;
            // The fall offset and bodyHeight both start from column 3 of characterTable for this
            // shape.
            bodyHeight = height;
            step = 8;
        } catch (Exception exception1) {
            System.out.println("initFightCharactorErro=" + step + ",shape=" + shape);
            System.out.println(exception1.toString());
        }
    }

    public void drawPopup(Graphics g) {
        if (popupY > 0) {
            g.setColor(0xff0000);
            String str;
            if (hpChange < 0) {
                str = "" + hpChange;
                game.renderer.drawText(g, str, animation.originX - ((str.length() * 7) / 2), (animation.originY - 100 + popupY), 2);
            } else if (hpChange > 0) {
                str = "+" + hpChange;
                game.renderer.drawText(g, str, animation.originX - ((str.length() * 7) / 2), (animation.originY - 100 + popupY), 2);
            }
            if (energyChange != 0) {
                str = "+" + energyChange;
                if (energyChange > 0) {
                    game.renderer.drawText(g, "+" + energyChange, animation.originX - ((str.length() * 7) / 2), ((animation.originY - 100) + popupY + 12), 3);
                } else {
                    game.renderer.drawText(g, "" + energyChange, animation.originX - ((str.length() * 7) / 2), ((animation.originY - 100) + popupY + 12), 3);
                }
            }
            // hp and energy change only once the popup has scrolled to zero, so the bars lag the
            // floating numbers. With a start of 50, that takes 10 draws.
            popupY -= 5;
            if (popupY <= 0) {
                hp += hpChange;
                hpChange = 0;
                popupY = 0;
                // In the scripted battle, shape 8 cannot go below a third of its maxHp. It is
                // flagged dead there without switching to action 3.
                if (game.keepSpecialHp && shape == 8) {
                    if (hp <= maxHp / 3) {
                        hp = maxHp / 3;
                        dead = true;
                        fallSpeed = 1;
                    }
                } else if (hp <= 0) {
                    hp = 0;
                    dead = true;
                    setAction(3);
                    fallSpeed = 1;
                } else if (hp > maxHp) {
                    hp = maxHp;
                }
                energy += energyChange;
                energyChange = 0;
                if (energy > maxEnergy) {
                    energy = maxEnergy;
                } else if (energy < 0) {
                    energy = 0;
                }
            }
        }
    }

    void chooseAction()//进行动作的选择
    {
        if (defending) {
            setAction(4);
        } else if (charging) {
            System.out.println("蓄力");
        } else
        {
            setAction(0);
        }
    }

    public void drawGaugeIcon(Graphics g) {
        if (hp > 0) {
            int size = ICON_SIZE;
            int iconX = 42 + size / 2;
            if (game.screenWidth == 176) {
                iconX = 26 + size / 2;
            }
            // The head icon moves across the gap between the two margins in proportion to gauge.
            // For example, on a 240-wide screen iconX is 50, so the track is 140 and a gauge of
            // 250 moves the icon 70 px.
            int travelDistance = (game.screenWidth - iconX * 2) * gauge / MAX_GAUGE;
            int iconY = 18 - size / 2;
            g.drawImage(game.headImages[shape], iconX - size / 2 + travelDistance, iconY, 0);
        }
    }

    void update() {
        updateAnimation();
        if (hp > 0 && game.turnInProgress == false) {
            // The gauge only fills while no battle action is running, and it is capped at
            // MAX_GAUGE. A speed buff adds a second step each tick.
            gauge = (gauge + speed) > MAX_GAUGE ? MAX_GAUGE : (gauge + speed);
            if (speedBuff > 0) {
                gauge = (gauge + speed) > MAX_GAUGE ? MAX_GAUGE : (gauge + speed);
            }
        }

        if (dead) {
            // fallSpeed grows every tick, so the sprite falls faster and faster.
            fallOffset -= fallSpeed;
            fallSpeed++;
            if (animation.atEnd)//死亡动画播放完毕
            {
                setAction(2);
                dead = false;
                if (game.keepSpecialHp && shape == 8) {
                    game.savedSpecialHp = hp;
                    game.hero.applyLevelStats(game.hero.dataIndex);
                    game.setScreen(game.stateMap);
                } else {
                    game.defeat = true;
                    // Entries below playerCount are the player's side, and those from
                    // playerCount up to fighterCount are the enemies. Either side counts as beaten only
                    // if none of its entries has hp left.
                    for (int i = 0; i < game.playerCount; i++) {
                        if (game.entries[i].hp > 0) {
                            game.defeat = false;
                            break;
                        }
                    }

                    if (game.defeat) {
                        game.setMessage("战斗失败！", 0, 17, true);
                    }
                    game.victory = true;
                    for (int i = game.playerCount; i < game.fighterCount; i++) {
                        if (game.entries[i].hp > 0) {
                            game.victory = false;
                            break;
                        }
                    }
                    if (game.victory) {
                        game.setMessage("战斗胜利！", 0, 17, false);
                        Actor hero = game.hero;
                        // applyLevelStats sets exp to 0, so the experience is read before it.
                        int totalExp = hero.exp;
                        hero.applyLevelStats(hero.dataIndex);

                        int gained = 0;
                        for (int i = 0; i < game.entries.length; i++) {
                            if (game.entries[i].kind == 1) {
                                // For example, a level 3 monster gives 9 + 33 = 42 experience.
                                totalExp += 9 + (11 * game.entries[i].level);
                                gained += 9 + (11 * game.entries[i].level);
                            }
                        }
                        game.setMessage("获得" + gained + "点经验值", 0, 17, true);
                        if (totalExp >= hero.maxExp) {

                            // Leftover experience carries over across several level-ups. This loop
                            // relies on maxExp staying positive.
                            while (true) {
                                totalExp -= hero.maxExp;
                                hero.dataIndex++;
                                hero.applyLevelStats(hero.dataIndex);
                                if (totalExp < hero.maxExp) {
                                    break;
                                }
                            }
                            if (hero.typeIndex == 0) {
                                game.setMessage("[阿尔里斯]升至" + hero.dataIndex + "级", 0, 17, true);
                            } else {
                                game.setMessage("[赞恩]升至" + hero.dataIndex + "级", 0, 17, true);
                            }
                        } else {
                            // Without a level-up, hp and energy are taken back from playerFighter,
                            // replacing what applyLevelStats set above.
                            hero.hp = game.playerFighter.hp;
                            hero.energy = game.playerFighter.energy;
                        }
                        hero.exp = totalExp;
                        game.rollItemDrop();
                        // These event flags are set only while scriptRunning is true.
                        if (game.scriptRunning) {
                            if (game.actionId == 80) {
                                game.setEvent(5, true);
                                game.setEvent(6, true);
                            } else if (game.actionId == 86) {
                                game.setEvent(7, true);
                                game.setEvent(8, true);
                                game.setEvent(9, true);
                                game.setEvent(10, true);
                            } else if (game.actionId == 95) {
                                game.setEvent(11, true);
                                game.setEvent(12, true);
                            } else if (game.actionId == 133) {
                                game.setEvent(21, true);
                            } else if (game.actionId == 138) {
                                game.setEvent(22, true);
                            } else if (game.actionId == 143) {
                                game.setEvent(23, true);
                            } else if (game.actionId == 147) {
                                game.setEvent(26, true);
                                game.setEvent(27, true);
                            }
                        }
                    }
                }
            }
        }
    }

    void updateAnimation() {
        animation.nextFrame();
    }

    void setAction(int action) {
        // Actions with no animation sequence are ignored, and the current action is kept.
        if (action >= animation.frames.length) {
            return;
        }
        this.action = action; //设置角色状态:站立？攻击?
        animation.setSequence(this.action);//通过当前的角色状态设置播放当前的角色序列(站立？攻击？都是一组帧）
        // A frameIndex of -1 is read as the first frame of the sequence.
        this.frame = animation.frames[this.action][animation.frameIndex == -1 ? 0 : animation.frameIndex];//设置此时播放的帧
    }

}
