/*
 * Models one placed map object: a walking player-like actor, roaming or patrolling enemies, NPCs,
 * bosses, triggers and pickups, each chosen by its kind value. The constructor copies size, speed
 * and flags from the typeIndex row of world.actorTypes. Each tick update runs the behaviour for
 * that kind, and draw renders the result. Movement goes through setAnimation, which turns a
 * sequence number into facing and velocity; updatePath and checkCollision then test the next step
 * against world.mapGrid and the other entries of world.actorList. Encounters record themselves on
 * world.hero (target, activator) and write world.fightSetup through buildFightSetup.
 */
package Controller;

import javax.microedition.lcdui.Graphics;

/**
 * Shares world.hero, world.actorList and world.scriptRunning with every other Actor, so one
 * actor's update can change the hero's position, animation and target.
 */
public class Actor {
    /**
     * Pixel coordinates; posY is the bottom edge of the collision box, which spans posY - hitDepth
     * to posY and posX ± hitHalfWidth.
     */
    public int posX;
    public int posY;
    int startX, startY;// 起始位置
    int nextX, nextY;// 要移动至的位置
    /**
     * Holds the last checkCollision result in updatePath: 0 free, 1 blocked by a map tile or the
     * map edge, 2 blocked by another actor.
     */
    int collision;// 碰撞类型
    GameCanvas world;
    /**
     * handleKey and resumeFacing do nothing while hp <= 0, so a non-spawn actor needs the hp = 1
     * that init gives it in order to move.
     */
    public int hp;
    public int maxHp;
    public int energy;
    public int maxEnergy;

    public int exp;
    public int maxExp;
    int battleSpeed, attack;

    int lastDamage;
    int typeIndex;
    /**
     * When an NPC is confirmed, handleKey looks for an actor whose groupId equals that NPC's
     * dataIndex.
     */
    int groupId;
    /**
     * Serves as the level for KIND_SPAWN and as the base id written into fightSetup; a negative
     * value also sets backLayer.
     */
    public int dataIndex;
    /**
     * An enemy confirmed with the fire key gets both dead and visible set so that draw and update
     * skip it.
     */
    boolean isSpawned, dead, visible;
    int velX, velY;// 角色动画的x方向y方向运动速度
    SpriteAnimation animation;
    /**
     * The default of 4 is replaced in init by column 8 of actorTypes; it also sets the probe
     * distance in updatePath and the snap distance in moveTowards.
     */
    int speed = 4;// 角色每动一步产生的位移距离
    /**
     * setAnimation reads it from frameSpeeds at animIndex and then turns it into velX or velY
     * according to facing.
     */
    int speedStep;// 角色数据中具体的速度
    int layer;// 为-1时不做碰撞检测
    
    int halfWidth, drawOffsetY;// 角色半宽与绘制时的y偏移量
    int hitHalfWidth, hitDepth;// 碰撞盒的半宽与深度
    /**
     * touching is set each tick by chase or approach while the hero is close, and both the fire
     * key and the prompt in draw require it.
     */
    boolean touching, drawFirst;
    /**
     * -1 marks an empty enemy slot; buildFightSetup adds four shorts for each slot that is not -1.
     */
    int enemyType0, enemyType1, enemyType2;
    boolean hasShadow;
    public boolean backLayer;
    boolean showingSpeech;
    int speedPoints, attackPoints;
    /**
     * On the hero these hold the actor it is currently touching (used by the fire key) and the
     * actor that last started a fight.
     */
    Actor target, activator;
    /**
     * -1 means no detour; otherwise it is the blocked direction (0 to 3) that updatePath keeps
     * retrying.
     */
    int pathDir;
    /**
     * Compared as a squared distance, so the hero must be less than 20 px away (distance squared
     * below 400).
     */
    static final int PICKUP_RADIUS = 20;
    int currentFrame;

    static final int SEARCH_RADIUS = 40;
    boolean blocksPath;//角色自身是否阻塞寻路
    /**
     * Indexed by animIndex (sequence / 4); only index 1, the walking sequences 4 to 7, holds a
     * nonzero speed.
     */
    int[] frameSpeeds;
    int sequence;// 当前动画序号
    int animIndex;// 动画的分类序号
    static final int MODE_PASSIVE = 0;
    static final int MODE_AGGRESSIVE = 1;
    
    /**
     * 0 to 3 as the FACE_ constants; setAnimation derives it only from sequences below 8.
     */
    int facing;
    int startFacing;

    // 方向常量说明:
    // 0 = 上 (UP)   - 角色朝向屏幕上方
    // 1 = 下 (DOWN) - 角色朝向屏幕下方
    // 2 = 左 (LEFT) - 角色朝向屏幕左方
    // 3 = 右 (RIGHT)- 角色朝向屏幕右方
    static final int FACE_UP = 0;
    static final int FACE_DOWN = 1;
    static final int FACE_LEFT = 2;
    static final int FACE_RIGHT = 3;

    public int kind;
    static final int KIND_SPAWN = 0;
    static final int KIND_MOVING = 1;
    static final int KIND_PICKUP = 2;
    static final int KIND_CHASER = 3;
    public static final int KIND_PATROL = 4;
    static final int KIND_TRIGGER = 5;
    static final int KIND_NPC = 6;
    static final int KIND_ITEM = 7;
    static final int KIND_ENEMY = 8;
    static final int KIND_BOSS = 9;

    /**
     * world has to be assigned before init, because init reads world.actorTypes and the animation
     * tables.
     */
    public Actor(GameCanvas world, int kind, int typeIndex, int groupId, int dataIndex, int enemyType0, int enemyType1, int enemyType2, int facing, int layer, int tileX, int tileY) {
        this.world = world;
        this.init(kind, typeIndex, groupId, dataIndex, enemyType0, enemyType1, enemyType2, facing, layer, tileX, tileY);
    }

    /**
     * step records how far setup got; any exception is caught and printed with that step, and the
     * fields not yet reached keep their defaults.
     */
    void init(int kind, int typeIndex, int groupId, int dataIndex, int enemyType0, int enemyType1, int enemyType2, int facing, int layer, int tileX, int tileY) {
        int step = 0;
        try {
            this.kind = kind;
            this.groupId = groupId;
            this.typeIndex = typeIndex;
            this.facing = facing;
            this.startFacing = facing;
            this.layer = layer;//为-1时不做碰撞检测
            this.dataIndex = dataIndex;
            this.enemyType0 = enemyType0;
            this.enemyType1 = enemyType1;
            this.enemyType2 = enemyType2;
            // Tiles are 8 px, so tile 3 gives 3 * 8 + 4 = 28, the centre of that tile.
            startX = posX = (tileX << 3) + 4;//x坐标以瓦片大小为单位，设为瓦片的中点
            startY = posY = (tileY << 3) + 4;
            if (dataIndex < 0) {//数据序号为负时设为隐藏
                backLayer = true;
            }
            step = 1000;
            visible = true;
            step = 1001;
            if (world.actorTypes[typeIndex][1] == 1) {//角色是否阻塞寻路
                blocksPath = true;
            } else {
                blocksPath = false;
            }
            if (world.actorTypes[typeIndex][6] == 1) {//角色是否有阴影
                hasShadow = true;
            } else {
                hasShadow = false;
            }
            step = 1002;
            // Only a zero in column 7 sets drawFirst; any other value leaves the field at its
            // default false.
            if (world.actorTypes[typeIndex][7] == 0) {
                drawFirst = true;
            }
            dead = false;
            touching = false;
            pathDir = -1;
            step = 1;
            // Pickups and NPCs keep animation null, and checkInteract and setAnimation return at
            // once for them.
            if (kind != KIND_PICKUP && kind != KIND_NPC) {//物品和NPC不创建动画
                animation = new SpriteAnimation(world.walkImages[typeIndex], world.animBase[typeIndex], world.animFrames[typeIndex], world.animMasks[typeIndex], world);
            }
            speed = world.actorTypes[typeIndex][8];//角色数据中具体的移动速度
            halfWidth = world.actorTypes[typeIndex][2] / 2;//角色在x方向上的中点
            drawOffsetY = world.actorTypes[typeIndex][3];//绘制时的y偏移量
            hitHalfWidth = world.actorTypes[typeIndex][4] / 2;//碰撞盒的半宽
            hitDepth = world.actorTypes[typeIndex][5];//碰撞盒在Y方向上的深度
            step = 3;
            hp = 1;
            if (kind == KIND_SPAWN) {
                // Index 1 is the walking group, so only sequences 4 to 7 move the actor; standing
                // sequences 0 to 3 get speed 0.
                frameSpeeds = new int[]{0, speed, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                isSpawned = true;
                applyLevelStats(dataIndex);
            } else if (kind != KIND_PICKUP && kind != KIND_MOVING) {
                frameSpeeds = new int[]{0, speed, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            } else {
                frameSpeeds = new int[]{0, speed, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            }
            step = 4;
            // facing is 0 to 3 here, which selects a standing sequence, so the actor starts with
            // zero velocity.
            setAnimation(this.facing);//设置动画
            step = 6;
        } catch (Exception ex) {//异常处理
            System.out.println("initCharactorErro=" + step);
        }
    }

    /**
     * Sets the stat block for a KIND_SPAWN actor and refills hp and energy to their new maximums.
     */
    void applyLevelStats(int level) {
        // Level 1 gives speedPoints 6, attackPoints 10, maxHp 210, maxEnergy 155, maxExp 70,
        // battleSpeed 6*45/100+0+1 = 3 and attack 30.
        speedPoints = 6 + (level - 1);
        attackPoints = 10 + (level - 1) * 2;
        // Level 3 gives 3 * 3 * 10 + 200 = 290 before any upgrade bonus.
        maxHp = level * level * 10 + 200;
        // An upgradeSlots value of 0 means no bonus. Otherwise it is a 1-based row whose column 17 is
        // a percentage. For example, 210 with 20 becomes 252; integer division truncates.
        if (world.upgradeSlots[0][0] > 0) {
            maxHp = (maxHp * (100 + world.upgradeLevels[0][world.upgradeSlots[0][0] - 1][17])) / 100;
        }
        hp = maxHp;
        maxEnergy = level * level * 5 + 150;
        if (world.upgradeSlots[0][1] > 0) {
            // Energy reads table 0 of upgradeLevels through upgradeSlots[0][1], where hp used
            // table 0 with upgradeSlots[0][0].
            maxEnergy = (maxEnergy * (100 + world.upgradeLevels[1][world.upgradeSlots[0][1] - 1][17])) / 100;
        }
        energy = maxEnergy;
        maxExp = level * level * 10 + 60;
        exp = 0;
        // Level 15 gives speedPoints 20, so 900 / 100 + 20 / 20 + 1 = 9 + 1 + 1 = 11.
        battleSpeed = speedPoints * 45 / 100 + speedPoints / 20 + 1;
        attack = attackPoints * 3;
    }

    // ==================== 绘制 ====================
    public void draw(Graphics graphics, int screenX, int screenY) {
        // Pickups have no sprite; only in debug mode do they show a red disc of PICKUP_RADIUS
        // diameter centred on the actor.
        if (kind == KIND_PICKUP) {
            if (MainMIDlet.debugMode) {
                graphics.setClip(0, 0, world.screenWidth, world.screenHeight);
                if (kind == KIND_PICKUP) {
                    graphics.setColor(0xFF0000);
                    graphics.fillArc(screenX - PICKUP_RADIUS / 2, screenY - PICKUP_RADIUS / 2,
                            PICKUP_RADIUS, PICKUP_RADIUS, 0, 360);
                }
            }
            return;
        }
        // NPCs draw only the shared press5Sprite prompt, raised by drawOffsetY, and nothing once
        // dead.
        if (kind == KIND_NPC) {
            if (!dead) {
                world.press5Sprite.drawCurrentFrame(graphics, screenX, screenY - drawOffsetY);
            }
            return;
        }
        // A boss disappears while world.confirmPending is set, which the fire key in handleKey
        // turns on.
        if (kind == KIND_BOSS) {
            if (!dead && !world.confirmPending) {
                world.press5Sprite.drawCurrentFrame(graphics, screenX, screenY - drawOffsetY);
            }
            return;
        }

        if (!visible) {
            return;
        }
        if (hasShadow) {
            graphics.setColor(0x373B35);
            // Draws a 20 by 8 px ellipse spanning screenX ± 10 and starting 5 px above screenY,
            // under the sprite.
            graphics.fillArc(screenX - 10, screenY - 5, 20, 8, 0, 360);
        }

        if (kind != KIND_NPC && kind != KIND_BOSS) {
            animation.drawCurrentFrame(graphics, screenX, screenY);
        }

        // An enemy that chase marked as touching shows the press5Sprite prompt above itself.
        if (kind == KIND_ENEMY && touching) {
            world.press5Sprite.drawCurrentFrame(graphics, screenX, screenY - drawOffsetY);
        }

        if (kind == KIND_BOSS && MainMIDlet.debugMode) {
            graphics.setColor(0x00FF00);
            graphics.fillArc(screenX - 20, screenY - 20, 40, 40, 0, 360);
        }

        drawAttackLine(graphics, screenX, screenY, 0);

        // draw advances world.alertSprite itself, so the speech bubble runs one frame per draw
        // call and clears showingSpeech at its last frame.
        if (showingSpeech) {
            world.alertSprite.nextFrame();
            world.alertSprite.drawCurrentFrame(graphics, screenX, screenY - drawOffsetY - 5);
            if (world.alertSprite.atEnd) {
                showingSpeech = false;
            }
        }
    }

    /**
     * Draws nothing unless a live KIND_PATROL actor is on frame 3, the same frame that lets
     * checkStateTrigger fire.
     */
    public void drawAttackLine(Graphics graphics, int screenX, int screenY, int segment) {
        if (kind != KIND_PATROL || currentFrame != 3 || dead) {
            return;
        }
        graphics.setColor(0xFF0000);

        // For segment 0 the pair of 1 px lines runs down-left at 45 degrees; with len 30 they go
        // from (x, y) to (x - 30, y + 30).
        int len = world.hero.posY - 6 - (screenY - world.cameraY);
        if (segment == 0) {
            graphics.drawLine(screenX, screenY, screenX - len, screenY + len);
            graphics.drawLine(screenX + 1, screenY, screenX - len + 1, screenY + len);
        } else {
            graphics.drawLine(screenX - len, screenY + len, screenX - 98, screenY + 98);
            graphics.drawLine(screenX - len + 1, screenY + len, screenX - 98 + 1, screenY + 98);
        }
    }

    // ==================== 核心更新方法 ====================
    void update() {
        // Runs before the dead test, so a dead actor's animation still advances and trigger logic
        // can still fire.
        checkInteract();
        if (dead) {
            return;
        }
        switch (kind) {
            case KIND_MOVING:
                // Moving actors drift by their velocity with no collision test.
                posX += velX;
                posY += velY;
                break;
            case KIND_PATROL:
                checkStateTrigger();
                break;
            case KIND_SPAWN:
                updatePath();
                break;
            case KIND_CHASER:
            case KIND_ENEMY:
                chase();
                break;
            case KIND_PICKUP: // 可拾取物品
                if (isInRange(PICKUP_RADIUS, posX, posY) && !world.scriptRunning) {
                    // Sequences 8 to 11 are the group where sequence / 4 == 2; the hero is
                    // switched to facing + 8 only if it is not already in that group.
                    if (world.hero.sequence / 4 != 2) {
                        world.hero.setAnimation(world.hero.facing + 8);
                    }
                    world.hero.activator = this;
                    buildFightSetup();
                }
                break;
            case KIND_NPC:
            case KIND_BOSS:
                approach();
                break;
            default:
                break;
        }
    }

    /**
     * Advances the animation one frame per tick; trigger effects only happen when that animation
     * reaches its end and the hero's typeIndex is 1.
     */
    void checkInteract() {
        if (animation == null) return;
        animation.nextFrame();
        if (world.hero.typeIndex == 1 && animation.atEnd) {
            if (kind == KIND_SPAWN) {
                // A spawn actor that finishes a sequence in 8 to 11 forces a redraw and sets
                // world.fightCountdown to 9.
                if ((sequence / 4) == 2) {
                    animation.nextFrame();
                    world.drawState2 = 0;
                    world.drawScene(world.graphics, world.screenState);
                    world.fightCountdown = 9;
                }
            } else if (kind == KIND_TRIGGER && sequence == 1) {
                world.triggersFired++;
                setAnimation(2);
                if (world.hero.sequence / 4 != 2) {
                    world.hero.setAnimation(world.hero.facing + 8);
                }
                world.hero.activator = this;
                buildFightSetup();
            }
        }
    }

    /**
     * First, while detouring and walking, probes one speed step in the blocked direction; then it
     * moves by velocity or stops on a collision.
     */
    void updatePath() {
        if (pathDir == -1 || animIndex != 1) {// 未在绕行或非行走动画时不处理
        } else if (pathDir == FACE_UP) {
            if (checkCollision(posX, posY - speed) == 0)// 检查向上移动一步后的位置是否可通行
            {
                // pathDir must be cleared before handleKey, or setAnimation would keep showing the
                // blocked sequence.
                pathDir = -1;// 可通行则结束绕行
                handleKey(MainMIDlet.KEY_UP);// 并转回向上行走
            }
        } else if (pathDir == FACE_DOWN) {
            if (checkCollision(posX, posY + speed) == 0) {
                pathDir = -1;
                handleKey(MainMIDlet.KEY_DOWN);
            }
        } else if (pathDir == FACE_LEFT) {
            if (checkCollision(posX - speed, posY) == 0) {
                pathDir = -1;
                handleKey(MainMIDlet.KEY_LEFT);
            }
        } else if (checkCollision(posX + speed, posY) == 0) {
            pathDir = -1;
            handleKey(MainMIDlet.KEY_RIGHT);
        }
        // The next step uses the velocity from the last setAnimation, so a detour started above
        // takes effect on this same tick.
        nextX = posX + velX;// 根据当前速度计算下一步要走到的位置，并检测是否会发生碰撞
        nextY = posY + velY;
        collision = checkCollision(nextX, nextY);
        if (collision != 0) {
            // Any collision stops the actor. Only a handleKey call below can give it a new
            // velocity.
            velY = 0;
            velX = 0;
            // A detour starts only on a map collision (1), only while walking, and only when no
            // detour is already running; being blocked by an actor (2) just stops.
            if (pathDir != -1 || collision != 1 || animIndex != 1) {

            } else {
                // sequence % 4 is the facing of the walking sequence. The probes sit one tile (8 px)
                // forward and one tile to either side. Left or up is tried first.
                int dir = sequence % 4;
                if (dir == FACE_UP) {
                    if (checkCollision(posX - 8, posY - 8) == 0) {
                        pathDir = dir;
                        handleKey(MainMIDlet.KEY_LEFT);
                    } else if (checkCollision(posX + 8, posY - 8) == 0) {
                        pathDir = dir;
                        handleKey(MainMIDlet.KEY_RIGHT);
                    }
                } else if (dir == FACE_DOWN) {
                    if (checkCollision(posX - 8, posY + 8) == 0) {
                        pathDir = dir;
                        handleKey(MainMIDlet.KEY_LEFT);
                    } else if (checkCollision(posX + 8, posY + 8) == 0) {
                        pathDir = dir;
                        handleKey(MainMIDlet.KEY_RIGHT);
                    }
                } else if (dir == FACE_LEFT) {
                    if (checkCollision(posX - 8, posY - 8) == 0) {
                        pathDir = dir;
                        handleKey(MainMIDlet.KEY_UP);
                    } else if (checkCollision(posX - 8, posY + 8) == 0) {
                        pathDir = dir;
                        handleKey(MainMIDlet.KEY_DOWN);
                    }
                } else if (dir == FACE_RIGHT) {
                    // Example facing right: if (x + 8, y - 8) is free, pathDir becomes 3 and UP is
                    // sent; sequence 7 stays on screen while velY is -speedStep, and updatePath
                    // keeps probing right.
                    if (checkCollision(posX + 8, posY - 8) == 0) {
                        pathDir = dir;
                        handleKey(MainMIDlet.KEY_UP);
                    } else if (checkCollision(posX + 8, posY + 8) == 0) {
                        pathDir = dir;
                        handleKey(MainMIDlet.KEY_DOWN);
                    }
                }
            }
        } else {
            posX += velX;
            posY += velY;
        }
    }


    /**
     * Sets off a fight when the hero stands on the diagonal attack line drawn by drawAttackLine.
     */
    void checkStateTrigger() {
        // currentFrame mirrors the animation's current frame. Frame 3 is the one that draws the attack
        // line and can trigger.
        currentFrame = animation.currentFrame;
        // The point tested is posX - (hero.posY - posY) at the hero's row; with the actor at (100,
        // 50) and the hero's y at 80 that is (70, 80), so a hero at x 72 is within 5 px.
        if (this.sequence != 4 && currentFrame == 3 && isInRange(5, posX - (world.hero.posY - posY), world.hero.posY)) {
            world.hero.activator = this;
            if (world.hero.sequence / 4 != 2) {
                world.hero.setAnimation(world.hero.facing + 8);
            }
            buildFightSetup();
        }
    }

    /**
     * Five header shorts come first, then four per enemy: its type, side 1, a slot left 0, and
     * dataIndex plus the enemy's slot number. With all three enemies the length is 17.
     */
    void buildFightSetup() {
        // Two enemy slots give 5 + 4 + 4 = 13.
        int msgLen = 5;
        if (enemyType0 != -1) msgLen += 4;
        if (enemyType1 != -1) msgLen += 4;
        if (enemyType2 != -1) msgLen += 4;

        // A new array replaces world.fightSetup on every call; slots not written stay 0.
        world.fightSetup = new short[msgLen];
        world.fightSetup[1] = (short) world.hero.typeIndex;
        world.fightSetup[2] = 0;
        // idx starts at 1, so the first enemy block begins at index 5.
        int idx = 1;
        if (enemyType0 != -1) {
            idx += 4;
            world.fightSetup[idx] = (short) enemyType0;
            world.fightSetup[idx + 1] = 1;
            world.fightSetup[idx + 3] = (short) dataIndex;
            // This overwrites the later enemyType fields, so the change persists on following calls.
            if (MainMIDlet.caseFlag) {
                if (enemyType1 != -1) enemyType1 = enemyType0;
                if (enemyType2 != -1) enemyType2 = enemyType0;
            }
        }
        if (enemyType1 != -1) {
            idx += 4;
            world.fightSetup[idx] = (short) enemyType1;
            world.fightSetup[idx + 1] = 1;
            world.fightSetup[idx + 3] = (short) (dataIndex + 1);
        }
        // The third slot always uses dataIndex + 2, even when slot 1 is empty; with slot 0 = 7,
        // slot 2 = 9 and dataIndex 20, [5] = 7, [8] = 20, [9] = 9 and [12] = 22.
        if (enemyType2 != -1) {
            idx += 4;
            world.fightSetup[idx] = (short) enemyType2;
            world.fightSetup[idx + 1] = 1;
            world.fightSetup[idx + 3] = (short) (dataIndex + 2);
        }
    }

    /**
     * Sends a direction key toward the target and snaps an axis to it once the gap is under speed.
     */
    void moveTowards(int targetX, int targetY) {
        int dx = targetX - posX;
        int dy = targetY - posY;

        if (Math.abs(dx) < speed) {
            posX = targetX;
        }
        if (Math.abs(dy) < speed) {
            posY = targetY;
        }

        // dx and dy come from before the snap; when both gaps are nonzero the axis with the
        // smaller gap is taken, and a tie goes vertical.
        if (dx == 0) {
            moveVertical(dy);
        } else if (dy == 0) {
            moveHorizontal(dx);
        } else if (Math.abs(dx) < Math.abs(dy)) {
            moveHorizontal(dx);
        } else {
            moveVertical(dy);
        }
    }

    /**
     * Only re-sends a key when velX does not already point toward the target, so repeated calls do
     * not restart the walk animation.
     */
    void moveHorizontal(int dx) {
        if (dx < 0) {
            if (velX >= 0) {
                resumeFacing();
                // 50, 52, 54 and 56 are the keypad codes that handleKey maps to up, left, right
                // and down.
                handleKey(52);
            }
        } else if (dx > 0 && velX <= 0) {
            resumeFacing();
            handleKey(54);
        }
    }

    void moveVertical(int dy) {
        if (dy < 0) {
            if (velY >= 0) {
                resumeFacing();
                handleKey(50);
            }
        } else if (dy > 0 && velY <= 0) {
            resumeFacing();
            handleKey(56);
        }
    }

    /**
     * Moves by velocity without collision checks and then tests contact with the hero.
     */
    void chase() {
        posX += velX;
        posY += velY;
        // Actors with typeIndex 15 carry the hero along by the same velocity each tick.
        if (typeIndex == 15) {
            world.hero.posX += velX;
            world.hero.posY += velY;
        }
        // This actor's box is widened by 10 px on every side and compared with the hero's plain
        // collision box.
        if (overlaps(
                posX - hitHalfWidth - 10, posY - hitDepth - 10, posX + hitHalfWidth + 10, posY + 10,
                world.hero.posX - world.hero.hitHalfWidth, world.hero.posY - world.hero.hitDepth,
                world.hero.posX + world.hero.hitHalfWidth, world.hero.posY) && !world.scriptRunning) {
            touching = true;
            world.hero.target = this;
        } else {
            touching = false;
        }
    }

    /**
     * Marks contact only when the hero is within SEARCH_RADIUS and facing this actor; resumeFacing
     * then stops it walking.
     */
    void approach() {
        if (isPlayerNearby(SEARCH_RADIUS) && !world.scriptRunning) {
            touching = true;
            world.hero.target = this;
            resumeFacing();
        } else {
            touching = false;
        }
    }

    /**
     * Uses squared distance and then the axis with the larger gap; the hero must face toward this
     * actor along that axis, and equal gaps use the vertical test.
     */
    boolean isPlayerNearby(int range) {
        if ((posX - world.hero.posX) * (posX - world.hero.posX) + (posY - world.hero.posY) * (posY - world.hero.posY) < range * range) {
            // With the actor at (100, 100) and the hero at (120, 105), 425 < 1600 and 20 > 5; the
            // actor is to the left, so the hero needs facing 2.
            if (Math.abs(posX - world.hero.posX) > Math.abs(posY - world.hero.posY)) {
                if (posX < world.hero.posX) {
                    if (world.hero.facing == FACE_LEFT) {
                        return true;
                    }
                } else if (world.hero.facing == FACE_RIGHT) {
                    return true;
                }
            } else if (posY < world.hero.posY) {
                if (world.hero.facing == FACE_UP) {
                    return true;
                }
            } else if (world.hero.facing == FACE_DOWN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strictly inside: a point exactly range px away is out.
     */
    boolean isInRange(int range, int x, int y) {
        return (x - world.hero.posX) * (x - world.hero.posX) + (y - world.hero.posY) * (y - world.hero.posY) < range * range;
    }

    /**
     * Direction keys select walking sequences 4 to 7; fire acts on this actor's target, which is
     * meaningful on the hero.
     */
    void handleKey(int code) {
        // With hp <= 0 every code is ignored. For typeIndex 1, sequences 8..11 also lock
        // input.
        if (hp > 0) {
            if (sequence / 4 != 2 || typeIndex != 1) {
                switch (code) {
                    case MainMIDlet.KEY_UP:
                    case 50:  // 键盘2 = 上
                        setAnimation(4);
                        break;
                    case MainMIDlet.KEY_DOWN:
                    case 56:  // 键盘8 = 下
                        setAnimation(5);
                        break;
                    case MainMIDlet.KEY_LEFT:
                    case 52:  // 键盘4 = 左
                        setAnimation(6);
                        break;
                    case MainMIDlet.KEY_RIGHT:
                    case 54:  // 键盘6 = 右
                        setAnimation(7);
                        break;
                    case MainMIDlet.KEY_FIRE:  // FIRE/确认键
                    case 53:  // 键盘5 = 确认
                        // The target must still be touching, which chase or approach refresh each
                        // tick.
                        if (target != null && target.touching) {
                            if (target.kind == KIND_ENEMY) {
                                target.dead = true;
                                target.visible = false;
                            } else if (target.kind == KIND_BOSS) {
                                if (!target.dead) {
                                    world.confirmPending = true;
                                }
                            } else if (target.kind == KIND_NPC && !target.dead) {
                                target.dead = true;
                                // Only the first actor in the NPC's group that is still on
                                // sequence 0 is moved to sequence 1, which starts a trigger's
                                // fight in checkInteract.
                                for (int i = 0; i < world.actorList.length; i++) {
                                    if (world.actorList[i].groupId == target.dataIndex && world.actorList[i].sequence == 0) {
                                        world.actorList[i].setAnimation(1);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Off-map coordinates count as blocked; the bounds are in pixels and mapGrid is indexed row
     * first.
     */
    boolean isBlocked(int tx, int ty) {
        if (tx >= 0 && ty >= 0 && tx < world.cameraMain.mapWidth && ty < world.cameraMain.mapHeight &&
                world.mapGrid[ty >> 3][tx >> 3] == 0) {
            // tx >> 3 即 tx / 8，因为每个瓦片8像素
            // 如 16 >> 3 = 2, 24 >> 3 = 3
            return false;
        }
        return true;//x,y坐标越界或mapGrid不为0
    }

    /**
     * Actor overlap is tested before tiles, so 2 wins over 1 when both apply.
     */
    int checkCollision(int px, int py) {
        // While world.scriptRunning is set, or when layer is -1, nothing ever collides.
        if (world.scriptRunning || layer == -1) {//layer为-1时不做碰撞检测
            return 0;
        }
        // Both actors must have blocksPath; pickups, dead or hidden actors and this actor itself
        // are skipped.
        for (int i = world.actorList.length - 1; i >= 0; i--) {
            if (world.actorList[i].kind != KIND_PICKUP && !world.actorList[i].dead &&
                    world.actorList[i].visible && world.actorList[i] != this &&
                    world.actorList[i].blocksPath && blocksPath &&
                    overlaps(
                            px - hitHalfWidth, py - hitDepth, px + hitHalfWidth, py,
                            world.actorList[i].posX - world.actorList[i].hitHalfWidth, world.actorList[i].posY - world.actorList[i].hitDepth,
                            world.actorList[i].posX + world.actorList[i].hitHalfWidth, world.actorList[i].posY)) {
                return 2;//检测目的坐标是否和自身宽度高度相交的矩形是否和其他角色相交
            }
        }
        // Only the four box corners are tested; with hitHalfWidth 6 and hitDepth 4 at (50, 60)
        // they are (44, 56), (56, 56), (44, 60) and (56, 60).
        if (isBlocked(px - hitHalfWidth, py - hitDepth) ||
                isBlocked(px + hitHalfWidth, py - hitDepth) ||
                isBlocked(px - hitHalfWidth, py) ||
                isBlocked(px + hitHalfWidth, py)) {
            return 1;
        }
        return 0;//碰撞盒的四个角都不在阻挡瓦片上
    }

    /**
     * Edges are inclusive, so boxes that only share an edge count as overlapping.
     */
    boolean overlaps(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        return ax1 <= bx2 && ax2 >= bx1 && ay1 <= by2 && ay2 >= by1;
    }

    /**
     * A null animation, an index out of range or an empty sequence leaves every field unchanged.
     */
    void setAnimation(int index) {
        if (animation == null || index >= animation.frames.length || index < 0 || animation.frames[index].length == 0) {
            return;
        }
        // Sequences 8 and up keep the current facing; index 6 gives facing 2, animIndex 1 and velX
        // = -speedStep.
        if (index < 8) {
            facing = index % 4;
        }
        // While a KIND_SPAWN actor is detouring (pathDir != -1), the shown sequence and frame stay
        // on the blocked direction. Only facing and velocity change, so it slides sideways while
        // still looking forward. updatePath reads sequence % 4 to know which way to retry.
        if (pathDir != -1 && kind == KIND_SPAWN) {

        } else {
            animation.setSequence(index);
            sequence = index;
            animIndex = sequence >> 2;// 右移两位，相当于整除4
        }
        // During a detour animIndex keeps the value from the blocked walking sequence, so the
        // sideways move still uses the walking speed.
        speedStep = frameSpeeds[animIndex];
        velY = 0;
        velX = 0;
        switch (facing) {
            case FACE_UP:
                velY = -speedStep;
                break;
            case FACE_DOWN:
                velY = speedStep;
                break;
            case FACE_LEFT:
                velX = -speedStep;
                break;
            case FACE_RIGHT:
                velX = speedStep;
                break;
        }
    }

    /**
     * Returns a walking or standing actor to the standing sequence for its facing, ending any
     * detour.
     */
    void resumeFacing() {
        if (hp <= 0) {
            return;
        }
        // Clearing pathDir first lets setAnimation switch the shown sequence; sequences 8 and up
        // are left running.
        if (sequence < 8) {
            pathDir = -1;
            setAnimation(sequence % 4);
        }
    }
}
