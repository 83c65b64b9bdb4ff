/*
 * Plays scripted cutscenes. The inherited table holds one row per script with its play state, its
 * owning NPC group and its start condition, and each script's commands are loaded into a second
 * table. findReadyChoice picks a script whose condition holds, playScript starts it, and runStep
 * is called once per tick to run at most one command, pausing for waits, moves, balloons and fire
 * presses. render draws the top or bottom text panel, portraits, the indicator and effect actors
 * from the state that runStep leaves. The player and the active NPC group are locked while a
 * script runs and released when it ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScriptPlayer extends DataTable
{

    public ScriptPlayer()
    {
        // Indexed by the sheet number in column 1 of command 29; index 0 is never loaded because
        // that command requires a number above 0.
        effectPaths = (new String[] {
            "", "/Xeffect/Light06.p", "/Xeffect/Light07.p", "/Xeffect/fireball.p"
        });
        effectGraphPaths = (new String[] {
            "", "/Xeffect/Light06.gnp", "/Xeffect/Light07.gnp", "/Xeffect/fireball.gnp"
        });
        scriptId = 0;
        scriptStep = 0;
        scriptTable = null;
        animFrame = 0;
        portraitOnRight = 0;
        waitTicks = 0;
        awaitingFire = 0;
        bottomPanelOn = 0;
        topPanelOn = 0;
        pendingTarget = 0;
        balloonWait = 0;
        activeActor = 0;
    }

    /**
     * Must run before any other method: it loads the script list into this table, builds the
     * balloon animation from feeling.p and feel.gnp, and creates the empty sheet and actor arrays
     * that runStep and render index.
     */
    public final void setup(GameCanvas2 canvas, GameUi ui)
    {
        images = canvas;
        panel = ui;
        load((new StringBuffer()).append(scriptDir).append("list").append(scriptExt).toString(), 1);
        scriptId = 0;
        scriptTable = new DataTable();
        portrait = null;
        Image feelingImage = GameCanvas2.loadImage((new StringBuffer()).append(scriptDir).append("feeling.p").toString());
        feelingSprite = new Sprite(feelingImage, (new StringBuffer()).append(scriptDir).append("feel.gnp").toString());
        feelingActor = new Animation(feelingSprite);
        spriteSheets = new Sprite [4];
        spriteSheets[3] = spriteSheets[2] = spriteSheets[1] = spriteSheets[0] = null;
        // Eleven actor slots; commands 29 and 30 accept only slots 1 to 10.
        actors = new Animation [11];
    }

    /**
     * Returns the id of the first script listed for this map and unit that is still unplayed and
     * whose start condition holds, or 0 when none qualifies.
     */
    public final int findReadyChoice(MapScene map, int unitId)
    {
        // The query results are read back from entries and matchCount.
        select(2, map.currentMap, 0, 3, unitId, 0, 1);
        if(matchCount <= 0)
        {
            return 0;
        }
        // Return the first matching script that is not yet played and whose condition holds
        for(int i = 0; i < matchCount; i++)
        {
            int candidate;
            // A candidate is skipped when its second entry column is positive or its id is 0.
            if(entries[i][1] <= 0 && (candidate = entries[i][0]) != 0)
            {
                boolean allowed = false;
                // Condition type 0 means there is no condition.
                if(rows[candidate][4] == 0)
                {
                    allowed = true;
                } else
                {
                    // Condition types: 1 is the quest check on column 5, 2 needs script column 5 to
                    // have state 2, and 3 needs an inventory count of column 5 of at least column
                    // 6. Any other type leaves the script blocked.
                    switch(rows[candidate][4])
                    {
                    case 2: // '\002'
                        // Column 5 names another script here; for example, a value of 7 requires
                        // rows[7][1] == 2.
                        if(rows[rows[candidate][5]][1] == 2)
                        {
                            allowed = true;
                        }
                        break;

                    case 3: // '\003'
                        if(map.player.bag.countItem(rows[candidate][5]) >= rows[candidate][6])
                        {
                            allowed = true;
                        }
                        break;

                    case 1: // '\001'
                        if(map.quests.isGoalMet(map, rows[candidate][5]))
                        {
                            allowed = true;
                        }
                        break;
                    }
                }
                if(allowed)
                {
                    return candidate;
                }
            }
        }

        return 0;
    }

    /**
     * Ignores id 0 and any script that is already started or finished, since its state column is
     * above 0. Marking it 1 at once keeps it from being started twice. The command file is
     * scriptDir + id + .spt, for example /script/12.spt, and the step starts at 1, so row 0 of
     * that file is never run.
     */
    public final void playScript(int id)
    {
        if(id <= 0 || rows[id][1] > 0)
        {
            return;
        }
        rows[id][1] = 1;
        scriptTable.load((new StringBuffer()).append(scriptDir).append(String.valueOf(id)).append(scriptExt).toString(), 1);
        scriptId = id;
        scriptStep = 1;
        // The same id names the .dlg file that is opened as the dialog.
        GameUi.loadDialog((new StringBuffer()).append(scriptDir).append(String.valueOf(id)).append(dialogExt).toString());
        GameUi.setDialogState(GameUi.dialogOpen);
    }

    /**
     * Prepares the current command's text for render. It resets animFrame so the panel opening
     * plays again, takes the text line index from column 5 and, for speech commands (type 3),
     * resolves the speaker name, the portrait and its side.
     */
    private void loadLine(MapScene map)
    {
        if(scriptId <= 0)
        {
            return;
        }
        if(scriptStep >= scriptTable.rows.length)
        {
            return;
        }
        animFrame = 0;
        lineIndex = scriptTable.rows[scriptStep][5];
        portrait = null;
        if(scriptTable.rows[scriptStep][0] == 3)
        {
            int speaker;
            // Name index 0 is the player. For an NPC, column 1 is a unit index in the script's NPC
            // group, mapped through that unit's column 0 to a name index.
            if(scriptTable.rows[scriptStep][1] == Player.playerId)
            {
                speaker = 0;
            } else
            {
                speaker = scriptTable.rows[scriptStep][1];
                speaker = map.npcs[rows[scriptId][2]].units[speaker][0];
            }
            speakerName = panel.speakerNames[speaker];
            if(scriptTable.rows[scriptStep][2] > 0)
            {
                // Column 2 gives the face image number, so 4 loads /face/4.p; a value of 0 or less
                // leaves no portrait.
                portrait = GameCanvas2.loadImage((new StringBuffer()).append(faceDir).append(String.valueOf(scriptTable.rows[scriptStep][2])).append(".p").toString());
            }
            if(scriptTable.rows[scriptStep][3] == 0)
            {
                portraitOnRight = 0;
            } else
            {
                portraitOnRight = 1;
            }
        }
    }

    /**
     * Advances the running script by at most one command per call and returns 1 only when command
     * 23 ends it, otherwise 0. Before a command runs, the gates are checked in order: fire wait,
     * an unfinished move, a visible balloon, then the tick counter. Any of them returns early
     * without advancing scriptStep.
     */
    public final int runStep(MapScene map, GameCanvas canvas)
    {
        if(scriptId <= 0)
        {
            return 0;
        }
        // Running past the last command row ends the script without changing its state column,
        // frees the player and the NPC group, and resets the step.
        if(scriptStep > scriptTable.count)
        {
            map.player.scripted = 0;
            map.npcs[rows[scriptId][2]].phase = 0;
            scriptId = 0;
            scriptStep = 1;
            return 0;
        }
        // Nothing in this class clears awaitingFire, so the script stays paused until this
        // public field is reset.
        if(awaitingFire > 0)
        {
            return 0;
        }
        // pendingTarget stays set after arrival until command 9, so the mover keeps being updated
        // every tick while later commands run. The script waits only while the mover is still
        // moving, that is while scripted or phase equals 1.
        if(pendingTarget > 0)
        {
            if(pendingTarget == Player.playerId)
            {
                map.player.move(map.tileLayers);
                if(map.player.scripted == 1)
                {
                    return 0;
                }
            } else
            {
                map.npcs[rows[scriptId][2]].updateUnit(pendingTarget, map.tileLayers);
                if(map.npcs[rows[scriptId][2]].phase == 1)
                {
                    return 0;
                }
            }
        }
        // Command 11 waits here until its balloon has finished.
        if(balloonWait > 0)
        {
            if(feelingActor.visible)
            {
                return 0;
            }
            balloonWait = 0;
        }
        // Effect actors are updated before the wait check, so their animations keep running during
        // timed pauses.
        for(int i = 0; i < actors.length; i++)
        {
            if(actors[i] != null)
            {
                actors[i].update();
            }
        }

        // Each waiting call uses one tick. For example, once command 2 with column 1 of 0 sets 30,
        // the next 30 calls return here and the 31st runs the next command.
        if(waitTicks > 0)
        {
            waitTicks--;
            return 0;
        }
        // Execute the current script command
        switch(scriptTable.rows[scriptStep][0])
        {
        case 3: // '\003'
            // Speech shows the bottom panel with speaker and portrait, then pauses for a fire
            // press with the indicator shown.
            bottomPanelOn = 1;
            topPanelOn = 0;
            loadLine(map);
            awaitingFire = 1;
            feelingActor.play(0);
            break;

        case 2: // '\002'
            // Narration in the top panel, held for column 1 ticks, or 30 when that is 0 or less.
            topPanelOn = 1;
            bottomPanelOn = 0;
            loadLine(map);
            if(scriptTable.rows[scriptStep][1] <= 0)
            {
                waitTicks = 30;
            } else
            {
                waitTicks = scriptTable.rows[scriptStep][1];
            }
            break;

        case 4: // '\004'
            topPanelOn = 0;
            bottomPanelOn = 0;
            break;

        case 1: // '\001'
            // Ends the script and stores column 1 as its new state. The NPC group is read through
            // rows[scriptId], so it must be released before scriptId is cleared.
            rows[scriptId][1] = scriptTable.rows[scriptStep][1];
            topPanelOn = 0;
            bottomPanelOn = 0;
            map.player.scripted = 0;
            map.npcs[rows[scriptId][2]].phase = 0;
            scriptId = 0;
            map.updateNpcStatus();
            break;

        case 5: // '\005'
            waitTicks = scriptTable.rows[scriptStep][1];
            break;

        case 6: // '\006'
            awaitingFire = 1;
            feelingActor.play(0);
            break;

        case 7: // '\007'
            // Moves relative to the current position: column 1 picks the player or an NPC unit,
            // and columns 2 and 3 are added offsets. For example, a unit whose columns 1 and 2
            // hold 5 and 3, given offsets 2 and 0, gets the target 7, 3.
            pendingTarget = scriptTable.rows[scriptStep][1];
            if(pendingTarget == Player.playerId)
            {
                map.player.scripted = 1;
                map.player.scriptX = map.player.stats[1] + scriptTable.rows[scriptStep][2];
                map.player.scriptY = map.player.stats[2] + scriptTable.rows[scriptStep][3];
            } else
            {
                map.npcs[rows[scriptId][2]].phase = 1;
                map.npcs[rows[scriptId][2]].targetX = map.npcs[rows[scriptId][2]].units[pendingTarget][1] + scriptTable.rows[scriptStep][2];
                map.npcs[rows[scriptId][2]].targetY = map.npcs[rows[scriptId][2]].units[pendingTarget][2] + scriptTable.rows[scriptStep][3];
            }
            break;

        case 8: // '\b'
            // Same as command 7, but columns 2 and 3 are the absolute target.
            pendingTarget = scriptTable.rows[scriptStep][1];
            if(pendingTarget == Player.playerId)
            {
                map.player.scripted = 1;
                map.player.scriptX = scriptTable.rows[scriptStep][2];
                map.player.scriptY = scriptTable.rows[scriptStep][3];
            } else
            {
                map.npcs[rows[scriptId][2]].phase = 1;
                map.npcs[rows[scriptId][2]].targetX = scriptTable.rows[scriptStep][2];
                map.npcs[rows[scriptId][2]].targetY = scriptTable.rows[scriptStep][3];
            }
            break;

        case 9: // '\t'
            // Releases whichever mover command 7 or 8 set up.
            if(pendingTarget == Player.playerId)
            {
                map.player.scripted = 0;
            } else
            {
                map.npcs[rows[scriptId][2]].phase = 0;
            }
            pendingTarget = 0;
            break;

        case 10: // '\n'
            // Resets the target's column 8 to 0, sets columns 0 and 17 to column 2, and restarts
            // its sprite on Player.frames[0][column 2].
            if(scriptTable.rows[scriptStep][1] == Player.playerId)
            {
                map.player.state[8] = 0;
                map.player.state[0] = scriptTable.rows[scriptStep][2];
                map.player.state[17] = map.player.state[0];
                map.player.playerSprite.play(Player.frames[map.player.state[8]][map.player.state[0]]);
            } else
            {
                map.npcs[rows[scriptId][2]].unitState[scriptTable.rows[scriptStep][1]][8] = 0;
                map.npcs[rows[scriptId][2]].unitState[scriptTable.rows[scriptStep][1]][0] = scriptTable.rows[scriptStep][2];
                map.npcs[rows[scriptId][2]].unitState[scriptTable.rows[scriptStep][1]][17] = scriptTable.rows[scriptStep][2];
                map.npcs[rows[scriptId][2]].unitSprites[scriptTable.rows[scriptStep][1]].play(Player.frames[map.npcs[rows[scriptId][2]].unitState[scriptTable.rows[scriptStep][1]][8]][map.npcs[rows[scriptId][2]].unitState[scriptTable.rows[scriptStep][1]][0]]);
            }
            break;

        case 11: // '\013'
            // Shows balloon animation column 2 two tiles above the target, converted to screen
            // coordinates by subtracting the camera offset.
            balloonWait = 1;
            feelingActor.play(scriptTable.rows[scriptStep][2]);
            if(scriptTable.rows[scriptStep][1] == Player.playerId)
            {
                feelingActor.moveTo(map.player.state[1] - map.cameraX, map.player.state[2] - map.cameraY - (MapScene.tileSize << 1));
            } else
            {
                feelingActor.moveTo(map.npcs[rows[scriptId][2]].unitState[scriptTable.rows[scriptStep][1]][1] - map.cameraX, map.npcs[rows[scriptId][2]].unitState[scriptTable.rows[scriptStep][1]][2] - map.cameraY - (MapScene.tileSize << 1));
            }
            break;

        case 12: // '\f'
            // Ends with state 0, which lets playScript start this script again, and moves the
            // scene to state 1 only if it is still 0.
            topPanelOn = 0;
            bottomPanelOn = 0;
            rows[scriptId][1] = 0;
            map.player.scripted = 0;
            map.npcs[rows[scriptId][2]].phase = 0;
            scriptId = 0;
            if(map.sceneState == 0)
            {
                map.setSceneState(1);
            }
            break;

        case 13: // '\r'
            // Applies column 1 through the event object of the script's NPC group.
            map.events[rows[scriptId][2]].spend(scriptTable.rows[scriptStep][1], map);
            break;

        case 26: // '\032'
            // Ends with column 4 as the state, calls saveMeta and enters a map, passing columns 1
            // to 3. All script fields are reset before enterMap runs.
            rows[scriptId][1] = scriptTable.rows[scriptStep][4];
            topPanelOn = 0;
            bottomPanelOn = 0;
            map.player.scripted = 0;
            map.npcs[rows[scriptId][2]].phase = 0;
            scriptId = 0;
            map.updateNpcStatus();
            canvas.beginLoading((short)2);
            canvas.saveMeta();
            map.enterMap(scriptTable.rows[scriptStep][1], scriptTable.rows[scriptStep][2], scriptTable.rows[scriptStep][3], canvas);
            break;

        case 17: // '\021'
            // Like command 12, but sets scene state 2.
            topPanelOn = 0;
            bottomPanelOn = 0;
            rows[scriptId][1] = 0;
            map.player.scripted = 0;
            map.npcs[rows[scriptId][2]].phase = 0;
            scriptId = 0;
            if(map.sceneState == 0)
            {
                map.setSceneState(2);
            }
            break;

        case 23: // '\027'
            // Ends with state 0 and is the only command that returns 1; scriptStep is not
            // advanced.
            topPanelOn = 0;
            bottomPanelOn = 0;
            rows[scriptId][1] = 0;
            map.player.scripted = 0;
            map.npcs[rows[scriptId][2]].phase = 0;
            scriptId = 0;
            return 1;

        case 29: // '\035'
            // Accepts only sheets 1 to 3 and actor slots 1 to 10. A sheet image is loaded once and
            // shared by later actors that use it.
            if(scriptTable.rows[scriptStep][1] > 0 && scriptTable.rows[scriptStep][1] < spriteSheets.length && scriptTable.rows[scriptStep][2] > 0 && scriptTable.rows[scriptStep][2] < actors.length)
            {
                if(spriteSheets[scriptTable.rows[scriptStep][1]] == null)
                {
                    Image effectImage = GameCanvas2.loadImage(effectPaths[scriptTable.rows[scriptStep][1]]);
                    spriteSheets[scriptTable.rows[scriptStep][1]] = new Sprite(effectImage, effectGraphPaths[scriptTable.rows[scriptStep][1]]);
                }
                actors[scriptTable.rows[scriptStep][2]] = new Animation(spriteSheets[scriptTable.rows[scriptStep][1]]);
            }
            break;

        case 30: // '\036'
            if(scriptTable.rows[scriptStep][1] > 0 && scriptTable.rows[scriptStep][1] < actors.length)
            {
                // Places actor column 1 at tile columns 3 and 4 converted to pixels, plays
                // animation column 2, and shakes and flashes the map.
                activeActor = scriptTable.rows[scriptStep][1];
                actors[activeActor].moveTo(scriptTable.rows[scriptStep][3] << MapScene.tileShift, scriptTable.rows[scriptStep][4] << MapScene.tileShift);
                actors[activeActor].play(scriptTable.rows[scriptStep][2]);
                map.triggerShake();
                map.triggerFlash();
            }
            break;

        case 31: // '\037'
            // Drops all actors and cached sheets.
            for(int i = 0; i < actors.length; i++)
            {
                actors[i] = null;
            }

            for(int i = 0; i < spriteSheets.length; i++)
            {
                spriteSheets[i] = null;
            }

            activeActor = 0;
            break;

        case 14: // '\016'
            // Item transfer: column 1 is the giver and column 2 the receiver. Only the player's
            // bag changes, by column 4 units of item column 3.
            if(scriptTable.rows[scriptStep][1] == Player.playerId)
            {
                map.player.bag.removeItem(map.player.bag.find(0, scriptTable.rows[scriptStep][3]), scriptTable.rows[scriptStep][4]);
            }
            if(scriptTable.rows[scriptStep][2] == Player.playerId)
            {
                map.player.bag.addItem(scriptTable.rows[scriptStep][3], scriptTable.rows[scriptStep][4]);
            }
            break;

        case 15: // '\017'
            // Same giver and receiver rule, applied to a weapon of template column 3.
            if(scriptTable.rows[scriptStep][1] == Player.playerId)
            {
                map.player.weapons.removeOne(scriptTable.rows[scriptStep][3]);
            }
            if(scriptTable.rows[scriptStep][2] == Player.playerId)
            {
                map.player.weapons.allocate(scriptTable.rows[scriptStep][3]);
            }
            break;

        case 16: // '\020'
            if(scriptTable.rows[scriptStep][2] == Player.playerId)
            {
                // The flag index is offset by 23, so a column 3 value of 2 sets stats[25].
                map.player.stats[23 + scriptTable.rows[scriptStep][3]] = 1;
            }
            break;

        case 18: // '\022'
            if(scriptTable.rows[scriptStep][2] == Player.playerId)
            {
                map.player.rewardExp(scriptTable.rows[scriptStep][3]);
            }
            break;

        case 19: // '\023'
            if(scriptTable.rows[scriptStep][2] == Player.playerId)
            {
                // Column 3 counts hundreds of gold: 5 gives 500 to the player, or takes 500 when
                // the receiver is anyone else.
                map.player.gold += scriptTable.rows[scriptStep][3] * 100;
            } else
            {
                map.player.gold -= scriptTable.rows[scriptStep][3] * 100;
            }
            break;

        case 20: // '\024'
            map.quests.accept(scriptTable.rows[scriptStep][1]);
            break;

        case 21: // '\025'
            map.quests.handIn(scriptTable.rows[scriptStep][1]);
            // The handed-in quest id is also kept in the static finishedQuest.
            MapScene.finishedQuest = scriptTable.rows[scriptStep][1];
            break;

        case 22: // '\026'
            map.quests.show(scriptTable.rows[scriptStep][1]);
            break;

        case 24: // '\030'
            // Sets the state of script column 1 to column 2.
            rows[scriptTable.rows[scriptStep][1]][1] = scriptTable.rows[scriptStep][2];
            break;

        case 27: // '\033'
            canvas.saveData.flags[scriptTable.rows[scriptStep][1]] = 1;
            break;

        case 28: // '\034'
            if(scriptTable.rows[scriptStep][1] == Player.playerId)
            {
                map.player.state[11] = scriptTable.rows[scriptStep][2];
            } else
            {
                map.npcs[rows[scriptId][2]].unitState[scriptTable.rows[scriptStep][1]][11] = scriptTable.rows[scriptStep][2];
            }
            break;

        case 32: // ' '
            // Writes column 2 into column 6 of NPC unit column 1.
            map.npcs[rows[scriptId][2]].units[scriptTable.rows[scriptStep][1]][6] = scriptTable.rows[scriptStep][2];
            break;

        case 33: // '!'
            // Like command 10, but column 2 sets column 8 instead of 0, and column 3 sets columns
            // 0 and 17.
            int actorId = scriptTable.rows[scriptStep][1];
            int animId = scriptTable.rows[scriptStep][2];
            int frame = scriptTable.rows[scriptStep][3];
            if(actorId == Player.playerId)
            {
                map.player.state[8] = animId;
                map.player.state[0] = frame;
                map.player.state[17] = frame;
                map.player.playerSprite.play(Player.frames[map.player.state[8]][map.player.state[0]]);
            } else
            {
                map.npcs[rows[scriptId][2]].unitState[actorId][8] = animId;
                map.npcs[rows[scriptId][2]].unitState[actorId][0] = frame;
                map.npcs[rows[scriptId][2]].unitState[actorId][17] = frame;
                map.npcs[rows[scriptId][2]].unitSprites[actorId].play(Player.frames[map.npcs[rows[scriptId][2]].unitState[actorId][8]][map.npcs[rows[scriptId][2]].unitState[actorId][0]]);
            }
            break;

        case 34: // '"'
            // A column 1 value of 1 flashes the map, and a column 2 value of 1 shakes it.
            if(scriptTable.rows[scriptStep][1] == 1)
            {
                map.triggerFlash();
            }
            if(scriptTable.rows[scriptStep][2] == 1)
            {
                map.triggerShake();
            }
            break;
        }
        // Unknown command types reach here and are simply skipped.
        scriptStep++;
        return 0;
    }

    /**
     * Draws from the state runStep sets, and draws nothing without a running script. Panels come
     * first, then the fire indicator, the balloon, and finally all actors on top.
     */
    public final void render(Graphics graphics)
    {
        if(scriptId <= 0)
        {
            return;
        }
        if(topPanelOn > 0)
        {
            // Opening animation, one step per drawn frame: for animFrame 0 to 3, a centred box
            // grows by a fifth of the width and 16 pixels. On a 240 wide screen, frame 2 is 96 by
            // 32. From frame 4 on, the full 64 pixel text box is drawn, centred vertically.
            if(animFrame < 4)
            {
                int cropW = GameCanvas2.screenWidth / 5 * animFrame;
                int cropH = animFrame * 16;
                int startX = (GameCanvas2.screenWidth - cropW) / 2;
                int startY = (GameCanvas2.screenHeight - cropH) / 2;
                images.drawPanel(graphics, startX, startY, cropW, cropH);
                animFrame++;
            } else
            {
                int fullY = (GameCanvas2.screenHeight - 64) / 2;
                panel.drawTextBox(graphics, GameUi.textLines[lineIndex], 0, fullY, GameCanvas2.screenWidth, 64, 2);
            }
        }
        if(bottomPanelOn > 0)
        {
            if(animFrame < 4)
            {
                int cropW = GameCanvas2.screenWidth / 5 * animFrame;
                int cropH = animFrame * 16;
                int startX = (GameCanvas2.screenWidth - cropW) / 2;
                // Same growth, but anchored to the bottom edge.
                int startY = GameCanvas2.screenHeight - cropH;
                images.drawPanel(graphics, startX, startY, cropW, cropH);
                animFrame++;
            } else
            {
                // The bottom panel is 80 pixels tall. The text starts 25 pixels below its top and is
                // inset 10 pixels on each side.
                int panelHeight = 80;
                int panelY = GameCanvas2.screenHeight - panelHeight;
                images.drawPanel(graphics, 0, panelY, GameCanvas2.screenWidth, panelHeight);
                panel.drawTextBox(graphics, GameUi.textLines[lineIndex], 10, panelY + 25, GameCanvas2.screenWidth - 20, panelHeight - 10, 0);
                panel.drawLabel(graphics, speakerName, 10, panelY + 5, 0xFFFCFF00);
                if(portrait != null)
                {
                    if(portraitOnRight == 0)
                    {
                        // Portraits sit just above the panel, flush with the left or right edge.
                        graphics.drawImage(portrait, 0, panelY - portrait.getHeight(), 0);
                    } else
                    {
                        graphics.drawImage(portrait, GameCanvas2.screenWidth - portrait.getWidth(), panelY - portrait.getHeight(), 0);
                    }
                }
            }
        }
        if(awaitingFire > 0)
        {
            // The indicator is drawn at a fixed spot near the bottom right corner.
            feelingActor.reset();
            feelingActor.moveTo(GameCanvas2.screenWidth - 20, GameCanvas2.screenHeight - 10);
            feelingActor.draw(graphics, 0, 0);
        }
        if(balloonWait > 0)
        {
            // The balloon advances here, and runStep releases balloonWait once it is hidden.
            feelingActor.update();
            if(feelingActor.visible)
            {
                feelingActor.draw(graphics, 0, 0);
            }
        }
        for(int i = 0; i < actors.length; i++)
        {
            if(actors[i] != null)
            {
                actors[i].draw(graphics, 0, 0);
            }
        }

    }

    private GameUi panel;
    private GameCanvas2 images;
    public static String scriptDir = "/script/";
    private static String faceDir = "/face/";
    private static String scriptExt = ".spt";
    private static String dialogExt = ".dlg";
    private String effectPaths[];
    private String effectGraphPaths[];
    private int lineIndex;
    private String speakerName;
    private Image portrait;
    private Sprite feelingSprite;
    private Animation feelingActor;
    private Sprite spriteSheets[];
    private Animation actors[];
    /**
     * Id of the running script, or 0 when none is running.
     */
    public int scriptId;
    /**
     * Current row of scriptTable, starting at 1.
     */
    private int scriptStep;
    private DataTable scriptTable;
    /**
     * Opening step of the panels, 0 to 4; render increments it.
     */
    private int animFrame;
    private int portraitOnRight;
    private int waitTicks;
    public int awaitingFire;
    private int bottomPanelOn;
    private int topPanelOn;
    private int pendingTarget;
    private int balloonWait;
    private int activeActor;
}
