/*
 * Runs a vertical scrolling shooter on a full-screen canvas. The constructor starts a game thread
 * that loads images and high scores and shows a logo. That thread then starts a timer thread that
 * wakes it every frameDelay milliseconds while it runs gameLoop and playLevel. Each frame reads
 * key flags, steps the level's scripted event list, and moves stars, shots, one pickup and five
 * enemy slots in logical units. Everything is drawn scaled by 3/2 into a back buffer that paint
 * copies centred. The menu pauses play through gamePaused and pendingCommand, which the game
 * thread polls, and progress and high scores go to two record stores.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game thread, the timer thread and the UI callbacks share state through these fields. Key
 * callbacks only set flags, and all game logic and drawing happen on the game thread.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * When true, the next paint first fills the whole screen white, covering the margins around
     * the centred back buffer; recordHighScore sets it again after name entry.
     */
    public boolean firstPaint = true;
    /**
     * Above 2 means drawing uses RGB colours, otherwise gray levels; the loading screen, progress
     * bar and first paint check it.
     */
    private int colorMode;
    public RecordStore recordStore = null;
    /**
     * Set by the first startGame so the save record is read from storage only once; later games
     * reuse saveBuffer as it is.
     */
    public boolean saveDataReady = false;
    /**
     * Working copy of one 17-byte save slot, filled by the writeSave methods and read by the
     * readSave methods at saveDataPos.
     */
    public byte saveData[];
    /**
     * Both save slots back to back, bytes 0 to 16 and 17 to 33, stored as one record; saveOffset
     * picks the slot.
     */
    public byte saveBuffer[];
    /**
     * Set by key -7 so the logo wait in showLoadingScreen ends without calling pauseApp a second
     * time.
     */
    public volatile boolean interrupted = false;
    /**
     * While true, digit keys go to lastTypedKey instead of firing or switching the fire mode.
     */
    public boolean enteringName = false;
    public boolean loaded;
    public Command exitCommand, menuCommand, quitCommand;
    public Display display;
    public Image shipImage;
    public Image bossImage;
    public Image itemImage;
    public Image bulletImage;
    public Image enemyBulletImage;
    public Image digitImages[];
    public Image fireImages[];
    public Image starImages[];
    public Image logoImage;
    public Font font;
    public int fontHeight;
    public Thread gameThread;
    public Thread timerThread;
    /**
     * Milliseconds the timer thread waits between wake-ups, derived from speedLevel in
     * updateDelay.
     */
    public int frameDelay;
    /**
     * 2 while playLevel runs its frame loop, 9 once destroy has been called, which ends gameLoop.
     */
    public int gameState;
    /**
     * Held-direction flags set in keyPressed and cleared in keyReleased; playLevel moves the ship
     * 4 units per frame for each one set.
     */
    public boolean movingLeft;
    public boolean movingRight;
    public boolean movingUp;
    public boolean movingDown;
    /**
     * One-shot requests: playLevel acts on each once and clears it, so holding the key does not
     * repeat it.
     */
    public boolean firePressed;
    public boolean fireModePressed;
    public int lastTypedKey;
    public Random random;
    /**
     * Speed setting kept in the high-score record; higher values give shorter frame delays.
     */
    public byte speedLevel;
    /**
     * Settings saved with the high scores; 1 turns sound or vibration on, and lightsOff 1 calls
     * lightOff.
     */
    public byte soundOn;
    public byte vibrationOn;
    public byte lightsOff;
    /**
     * Ship position in logical units, kept within 0 to 104 and 0 to 122 by playLevel and
     * multiplied by 3/2 when drawn; collisions treat the ship as 16 by 16.
     */
    public int playerX;
    public int playerY;
    /**
     * Star scroll speed in pixels per frame, set to 4 by startGame.
     */
    public int scrollSpeed;
    public int resetCounter;
    /**
     * Requests the hurt overlay on the ship and the hurt status icon; drawHud clears it after one
     * frame.
     */
    public boolean hurtFlash;
    /**
     * Set by drawMessage when the final level's end message expires; playLevel then runs the
     * victory outro.
     */
    public boolean stageClearing;
    /**
     * Current level, 1 or more once loadLevel has run; it also scales boss rewards, boss ramming
     * damage and pickup amounts.
     */
    public byte levelNumber;
    public int animFrame;
    public int score;
    public int ammo;
    public int health;
    /**
     * Highest unlocked fire mode, 0 to 4; fireMode cycles from 0 up to it.
     */
    public byte weaponLevel;
    public byte fireMode;
    public int maxAmmo;
    public int maxHealth;
    /**
     * Number of bullet slots usable at once, 3 in a new game and at most 10.
     */
    public int firePower;
    /**
     * Animation state of the ship's own explosion in playEndingFrame, using the same frame and
     * timer scheme as enemy explosions.
     */
    public int explosionFrame;
    public int explosionTimer;
    /**
     * The single falling pickup; pickupType is even and selects a row pair in the items sheet,
     * with pickupFrame adding 0 or 1.
     */
    public int pickupX, pickupY, pickupSpeed;
    public int pickupFrame;
    public int pickupType;
    public boolean pickupActive;
    public boolean messageVisible;
    public String messageText;
    public int messageTimer;
    /**
     * Index of the status-text pair drawn above and below messageText; 5 marks the level-end
     * message, which loads the next level when its timer runs out.
     */
    public byte messageType;
    /**
     * Enemy collision size in logical units; shipSize is the matching sprite size in pixels (16
     * times 3/2 is 24), and both double on level 11.
     */
    public int enemySize;
    public int shipSize;
    /**
     * playerSize is the ship sprite frame height in pixels; the star arrays hold 30 background
     * stars.
     */
    public int playerSize, starX[], starY[];
    /**
     * Speed class 0, 3 or 6 per star; starImage is that class plus 0 to 2, indexing the nine star
     * images.
     */
    public byte starSpeedType[], starImage[];
    public int colorPalette[] = {0x888888, 0xAAAAAA, 0xCCCCCC};
    /**
     * Five enemy slots in parallel arrays; type 0 marks a free slot, 99 an exploding enemy and
     * values above 109 a boss.
     */
    public byte enemyType[];
    /**
     * enemyFrame picks the sprite row; enemyDX and enemyDY are added to the position every tick.
     */
    public int enemyDelay[], enemyFrame[], enemyX[], enemyY[], enemyDX[], enemyDY[];
    /**
     * enemyTimer counts down the current script step, enemyScript is the active command and
     * enemyScriptPos the byte index of the next pair. Type 13 uses enemyScriptPos as an aim-table
     * index in fireSpreadShot instead.
     */
    public byte enemyTimer[], enemyScript[], enemyScriptPos[],
            enemyHealth[], enemyScore[];
    /**
     * Set when a bullet damages without destroying; the draw methods show a hit overlay once and
     * clear it.
     */
    public boolean enemyHit[];
    /**
     * enemySlot is the slot spawnEnemy is filling; spawnX keeps the last spawn x so code 19 can
     * line up behind it.
     */
    public int enemySlot, spawnX;
    /**
     * Occupied slots, raised by spawnEnemy and lowered by removeEnemy; event -1 waits for it to
     * reach 0.
     */
    public byte enemyCount;
    /**
     * Player bullets; a y of -100 marks a free slot.
     */
    public int bulletX[], bulletY[], bulletDY[];
    /**
     * Live player bullets, shown as a red bar in the HUD.
     */
    public int bulletCount;
    /**
     * First index into shotOffsetX and shotOffsetY for each fire mode.
     */
    public byte weaponStart[] = {0, 1, 3, 6, 9};
    /**
     * Shots per press for each fire mode, minus one; for mode 4 the index runs 0 to 3, using
     * offsets 9 to 12.
     */
    public byte weaponMaxShots[] = {0, 1, 2, 2, 3};
    /**
     * Bullet start offsets from the ship's corner in logical units; a Y offset above 8 makes the
     * bullet fly downward.
     */
    public byte shotOffsetX[] = {6, 1, 11, 1, 11, 6, 6, 1, 11, 6, 1, 11, 6};
    public byte shotOffsetY[] = {0, 6, 6, 6, 6, 16, 0, 6, 6, 0, 6, 6, 16};
    /**
     * Enemy shots as a compact list: entries 0 to enemyShotCount - 1 are live, with room for 10.
     */
    public int enemyShotX[], enemyShotY[], enemyShotDX[], enemyShotDY[];
    public int enemyShotCount;
    // Flight paths are pairs of (movement command, duration) read by setEnemyScript
    public byte flightPathA[] = {4, 10, 9, 0, 4, 10, 1, 5, 4, 10, 9, 0, 1, 5, 2, 5, 1, 5, 2, 5, 1, 5, 4, 5, 9, 0, 1, 5, 3, 20, 10, 50};
    public byte flightPathB[] = {7, 15, 4, 20, 8, 10, 3, 10, 6, 15, 2, 20, 5, 5, 1, 10, 4, 10, 8, 5, 10, 50};
    public byte flightPathC[] = {4, 5, 8, 10, 7, 15, 8, 10, 7, 5, 8, 10, 6, 15, 5, 10, 6, 10, 5, 20, 10, 50};
    public byte flightPathD[] = {4, 10, 7, 5, 4, 5, 7, 5, 1, 5, 5, 5, 6, 10, 2, 5, 7, 5, 5, 5, 1, 5, 3, 5, 8, 8, 6, 8, 3, 5, 11, 0};
    public byte flightPathE[] = {4, 20, 9, 0, 11, 0};
    public byte flightPathF[] = {1, 60, 100, 0};
    public byte flightPathG[] = {4, 25, 1, 20, 3, 42, 2, 20, 1, 20, 11, 0};
    public byte flightPathH[] = {4, 20, 1, 20, 3, 44, 1, 43, 11, 4};
    public byte flightPathI[] = {4, 12, 3, 5, 8, 10, 4, 10, 7, 10, 1, 12, 5, 10, 2, 10, 6, 10, 3, 5, 11, 2};
    public byte flightPathJ[] = {5, 16, 7, 14, 5, 16, 7, 18, 8, 14, 6, 16, 8, 14, 6, 18, 100, 0};
    public byte flightPathK[] = {5, 15, 7, 15, 5, 15, 7, 15, 8, 15, 6, 15, 8, 15, 6, 15, 5, 14, 11, 2};

    public byte flightPathL[] = {4, 2, 1, 5, 7, 10, 8, 10, 7, 10, 8, 10, 3, 10, 6, 10, 5, 10, 6, 10, 5, 10, 1, 3, 11, 2};

    public byte flightPathM[] = {2, 10, 5, 10, 6, 5, 5, 10, 2, 5, 3, 15, 4, 5, 7, 10, 5, 5, 11, 8};
    public byte flightPathN[] = {4, 10, 8, 6, 1, 5, 8, 6, 6, 4, 8, 4, 6, 4, 2, 5, 5, 5, 1, 4, 7, 4, 5, 4, 1, 4, 11, 0};
    public byte flightPathO[] = {4, 10, 1, 5, 4, 5, 8, 5, 1, 5, 8, 10, 6, 10, 2, 5, 5, 5, 1, 6, 3, 5, 4, 5, 7, 5, 3, 5, 7, 10, 5, 10, 2, 5, 6, 5, 3, 5, 11, 2};
    /**
     * Velocity pairs for fireSpreadShot, read by index in four blocks of five, one block per
     * player quadrant.
     */
    public byte aimDX[] = {-4, -4, -3, -2, 0, 0, 2, 3, 4, 4, -4, -4, -3, -2, 0, 0, 2, 3, 4, 4};
    public byte aimDY[] = {0, 2, 3, 4, 4, 4, 4, 3, 2, 0, 0, -2, -3, -4, -4, -4, -4, -3, -2, 0};
    /**
     * Event codes from the level file, up to 350; levelEventTimes holds, for each event, the ticks
     * to wait before the one after it.
     */
    public byte levelEvents[];
    public int levelEventTimes[];
    /**
     * nextEvent is the code last read; nextEventTick is the tickCounter value that triggers the
     * next runNextEvent.
     */
    public byte nextEvent;
    public int nextEventTick;
    /**
     * Ticks since the last event completed, raised once per frame by playLevel.
     */
    public int tickCounter;
    public int eventIndex;
    /**
     * Keeps the death or victory outro loop in playLevel going until another thread clears it.
     */
    public volatile boolean outroRunning;
    /**
     * Set while the menu or name entry owns the screen; the game thread spins until it is cleared.
     */
    public volatile boolean gamePaused;
    /**
     * Set just before each pauseApp call to tell the midlet whether the current game can be
     * resumed.
     */
    public boolean canResume;
    public boolean inGame;
    /**
     * While true, paint draws the logo into the back buffer before copying it.
     */
    public boolean showingLogo;
    /**
     * Construction time; once splashDelay is positive and that many milliseconds have passed,
     * paint covers the screen with a status message.
     */
    public long startTime;
    public int splashDelay;
    public Space2942 midlet;
    /**
     * Fixed back-buffer size; canvasWidth and canvasHeight are the real screen size.
     */
    private int width;
    private int height;
    private int canvasWidth;
    private int canvasHeight;
    private int horizontalCenter;
    /**
     * Offsets that centre the back buffer on the screen.
     */
    private int leftOffset;
    private int topOffset;
    private Image backBuffer;
    private Graphics bufferGraphics;
    /**
     * 0 for the first save slot, 17 for the second; saveDataPos is the read and write cursor into
     * saveData.
     */
    public int saveOffset;
    public int saveDataPos;
    /**
     * Game mode 1 to 4 posted by the menu; the game thread passes it to startGame while paused and
     * resets it to 0.
     */
    public volatile int pendingCommand;
    /**
     * Nine entries in descending score order, with names of up to 9 characters.
     */
    public String highScoreNames[];
    public int highScores[];
    /**
     * Filled by the name entry screen while recordHighScore waits.
     */
    public String enteredName;
    /**
     * Serialized high scores: 9 entries of 13 bytes, then four settings bytes at 117 to 120, 121
     * bytes in all.
     */
    public byte recordBuffer[];
    public boolean recordLoaded;
    /**
     * Loading step 0 to 11, advanced once per pass in showLoadingScreen and shown as the progress
     * bar.
     */
    public int loadStep;

    /**
     * Sets defaults, builds the commands and the back buffer, then starts the game thread last, so
     * that thread sees every field already set.
     */
    public GameCanvas(int mode, Display display, Space2942 midlet) {
        loadStep = 0;
        movingLeft = false;
        movingRight = false;
        movingUp = false;
        movingDown = false;
        firePressed = false;
        fireModePressed = false;
        random = new Random(System.currentTimeMillis());
        speedLevel = 18;
        soundOn = 0;
        vibrationOn = 1;
        lightsOff = 1;
        levelNumber = 0;
        animFrame = 0;
        score = 0;
        ammo = 1;
        health = 1;
        pickupFrame = 0;
        pickupType = 0;
        pickupActive = false;
        messageVisible = false;
        enemySize = 16;
        shipSize = 24;
        playerSize = 24;
        starX = new int[30];
        starY = new int[30];
        starSpeedType = new byte[30];
        starImage = new byte[30];
        colorPalette = new int[]{0x888888, 0xAAAAAA, 0xCCCCCC};
        enemyType = new byte[5];
        enemyDelay = new int[5];
        enemyFrame = new int[5];
        enemyX = new int[5];
        enemyY = new int[5];
        enemyDX = new int[5];
        enemyDY = new int[5];
        enemyTimer = new byte[5];
        enemyScript = new byte[5];
        enemyScriptPos = new byte[5];
        enemyHealth = new byte[5];
        enemyScore = new byte[5];
        enemyHit = new boolean[5];
        spawnX = 0;
        eventIndex = 0;
        outroRunning = false;
        gamePaused = false;
        canResume = true;
        inGame = false;
        showingLogo = false;
        startTime = Calendar.getInstance().getTime().getTime();
        splashDelay = 0;
        saveOffset = 0;
        saveDataPos = 0;
        pendingCommand = 0;
        highScoreNames = new String[9];
        highScores = new int[9];
        enteredName = "ss";
        recordLoaded = false;

        colorMode = mode;
        this.display = display;
        this.midlet = midlet;
        exitCommand = new Command(midlet.texts.getButtonLabel(0), Command.EXIT, 1);
        quitCommand = new Command(midlet.texts.getButtonLabel(1), Command.EXIT, 1);
        menuCommand = new Command(midlet.texts.getButtonLabel(2), Command.SCREEN, 3);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        // The speed chosen in the midlet replaces the default 18 before the frame delay is
        // computed.
        speedLevel = (byte) Space2942.speedValue;
        updateDelay();
        // Needs midlet, assigned above, because it calls the midlet's sound manager.
        applyLightSetting();
        // 17 bytes fit one save: three shorts, a level byte, a 4-byte score, two shorts, a weapon
        // byte and the marker.
        saveData = new byte[17];
        saveBuffer = new byte[2 * saveData.length];
        recordBuffer = new byte[121];
        for (int j1 = 0; j1 < saveData.length; j1++) {
            saveData[j1] = 0;
        }

        for (int k1 = 0; k1 < recordBuffer.length; k1++) {
            recordBuffer[k1] = 0;
        }

        // Ten slots, matching the largest firePower of 10.
        bulletX = new int[10];
        bulletY = new int[10];
        bulletDY = new int[10];
        enemyShotX = new int[10];
        enemyShotY = new int[10];
        enemyShotDX = new int[10];
        enemyShotDY = new int[10];
        // Room for 350 events and times per level file.
        levelEvents = new byte[350];
        levelEventTimes = new int[350];

        width = 176;
        height = 208;
        horizontalCenter = width / 2;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // Shift binds more loosely than minus, so this is half the spare width; a 240 by 320
        // screen gives offsets 32 and 56.
        leftOffset = canvasWidth - width >> 1;
        topOffset = canvasHeight - height >> 1;
        // All game drawing goes to this buffer; paint only copies it.
        backBuffer = Image.createImage(width, height);
        bufferGraphics = backBuffer.getGraphics();
        bufferGraphics.setClip(0, 0, width, height);
        bufferGraphics.setFont(font);
        digitImages = new Image[10];
        fireImages = new Image[7];
        starImages = new Image[9];
        // The new thread enters run, which loads resources and then becomes the game loop.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Runs once on the game thread. It loads one resource per pass while drawing the progress bar,
     * then shows the logo for up to 3.5 seconds and sets loaded, so later calls return at once.
     */
    private void showLoadingScreen() {
        if (!loaded) {
            if (colorMode > 2) {
                bufferGraphics.setColor(0xffffff);
            } else {
                bufferGraphics.setGrayScale(255);
            }
            bufferGraphics.fillRect(0, 0, width, height);
            try {
                // one resource per pass so the progress bar can advance between them
                while (logoImage == null) {
                    // Step 0 loads nothing, so the first pass only draws an empty bar.
                    if (loadStep == 1) {
                        // The digit sheet holds ten 5 by 7 glyphs stacked vertically; each is cut
                        // out by drawing the sheet shifted up by i times 7 into its own image.
                        Image sheet = Image.createImage("/pics/numbers.png");
                        for (int i = 0; i < 10; i++) {
                            digitImages[i] = Image.createImage(5, 7);
                            digitImages[i].getGraphics().drawImage(sheet, 0, -i * 7, Graphics.TOP | Graphics.LEFT);
                        }

                    }
                    if (loadStep == 2) {
                        shipImage = Image.createImage("/pics/ship.png");
                    }
                    if (loadStep == 3) {
                        itemImage = Image.createImage("/pics/items.png");
                    }
                    if (loadStep == 4) {
                        loadHighScores();
                    }
                    if (loadStep == 5) {
                        // Seven 11 by 5 icons, cut from one sheet the same way.
                        Image sheet = Image.createImage("/pics/fire.png");
                        for (int j = 0; j < 7; j++) {
                            fireImages[j] = Image.createImage(11, 5);
                            fireImages[j].getGraphics().drawImage(sheet, 0, -j * 5, Graphics.TOP | Graphics.LEFT);
                        }

                    }
                    if (loadStep == 6) {
                        bulletImage = Image.createImage("/pics/bullet.png");
                    }
                    if (loadStep == 7) {
                        enemyBulletImage = Image.createImage("/pics/bullet2.png");
                    }
                    if (loadStep == 8) {
                        // Nine 2 by 1 star images, one sheet row each.
                        Image sheet = Image.createImage("/pics/stars.png");
                        for (int k = 0; k < 9; k++) {
                            starImages[k] = Image.createImage(2, 1);
                            starImages[k].getGraphics().drawImage(sheet, 0, -k, Graphics.TOP | Graphics.LEFT);
                        }

                    }
                    if (loadStep == 9) {
                        bossImage = Image.createImage("/pics/boss.png");
                    }
                    if (loadStep == 10) {
                        logoImage = Image.createImage("/pics/logo.png");
                    }
                    loadStep++;
                    // Progress after each pass: loadStep 5 gives 45 percent, and after step 10
                    // loadStep is 11, giving 100.
                    drawProgressBar(loadStep * 100 / 11);
                    repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(16L);
                    } catch (Exception e) {
                        System.out.println("\n\nerror running MIDlet!!!\n");
                    }
                    // Loading is held back while the menu or the name entry has gamePaused
                    // set.
                    for (; gamePaused; ) {
                    }
                }

            } catch (IOException e) {
            } catch (Exception e) {
            }
            // The logo time is measured from here; any exception during loading has already left
            // the loop.
            long start = Calendar.getInstance().getTime().getTime();
            bufferGraphics.setColor(0xffffff);
            bufferGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
            showingLogo = true;
            repaint();
            serviceRepaints();
            // keep the logo up for 3.5 seconds unless a key interrupts it
            while (!interrupted) {
                // Busy-waits until 3.5 seconds pass, then hands over to pauseApp with canResume
                // set and leaves.
                if (Calendar.getInstance().getTime().getTime() - start <= 3500L) {
                    continue;
                }
                // loaded is still false at this point, so with a logo present canResume becomes
                // false.
                if (logoImage == null) {
                    canResume = true;
                } else {
                    canResume = loaded;
                }
                midlet.pauseApp();
                break;
            }
            showingLogo = false;
            // Marks loading done; both threads' calls skip the loader from now on.
            loaded = true;
        }
    }

    /**
     * Centres s horizontally in the back buffer with its top at y i.
     */
    public void drawCenteredText(String s, int i) {
        bufferGraphics.drawString(s, horizontalCenter, i, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws two captions around a 72 by 9 box centred in the buffer and fills it in proportion to
     * i percent. At 45 percent the fill width is 70 * 45 / 100 + 1 = 32 pixels.
     */
    public void drawProgressBar(int i) {
        if (colorMode > 2) {
            bufferGraphics.setColor(0, 0, 0);
        } else {
            bufferGraphics.setGrayScale(0);
        }
        drawCenteredText(midlet.texts.getMessage(4), (height - 9) / 2 - fontHeight - 4);
        drawCenteredText(midlet.texts.getMessage(1), (height - 9) / 2 + fontHeight + 2);
        bufferGraphics.drawRect((width - 72) / 2, (height - 9) / 2, 72, 9);
        if (colorMode > 2) {
            // In gray mode the fill stays black.
            bufferGraphics.setColor(0, 0, 0xff);
        }
        int j = 70 * i / 100;
        bufferGraphics.fillRect((width - 72) / 2 + 1, (height - 9) / 2 + 1, j + 1, 8);
    }

    /**
     * Blocks the game thread until the timer thread's next notify, pacing frames at frameDelay;
     * returns at once when there is no timer thread.
     */
    private void waitFrame() {
        if (frameDelay == 0) {
            return;
        }
        try {
            synchronized (this) {
                if (timerThread != null) {
                    wait();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Alternates between playing and starting games: playLevel returns only when gameState leaves
     * 2, and the loop ends once destroy sets 9.
     */
    private void gameLoop() {
        do {
            if (!gamePaused) {
                playLevel();
            } else if (pendingCommand > 0) {
                startGame(pendingCommand);
                pendingCommand = 0;
                gamePaused = false;
            }
        } while (gameState != 9);
    }

    /**
     * True when a w by h box at x, y overlaps the player's 16 by 16 box, checked per axis as two
     * intervals. A pickup at x 110 against the player at 104 overlaps, since 110 lies in 104 to
     * 119.
     */
    private boolean overlaps(int x, int y, int w, int h) {
        return (x >= playerX && x < playerX + 16 || playerX >= x && playerX < x + w) && (y >= playerY && y < playerY + 16 || playerY >= y && playerY < y + h);
    }

    /**
     * Integer from i to j inclusive: the unsigned shift clears the sign, so the remainder is 0 to
     * j - i. randomInRange(-4, 4) takes a remainder modulo 9 and subtracts 4.
     */
    private int randomInRange(int i, int j) {
        return (random.nextInt() >>> 1) % (1 + j - i) + i;
    }

    /**
     * Returns -127 for a token that is not a number, which the level loader then stores like any
     * other value.
     */
    private int parseIntOrDefault(String s) {
        int i;
        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            i = -127;
        }
        return i;
    }

    /**
     * Scatters the stars over the buffer with a random speed class and one of three images for
     * that class.
     */
    private void initStars() {
        for (int i = 0; i < 30; i++) {
            starX[i] = randomInRange(1, 175);
            starY[i] = randomInRange(1, 207);
            starSpeedType[i] = (byte) (randomInRange(0, 2) * 3);
            starImage[i] = (byte) (randomInRange(0, 2) + starSpeedType[i]);
        }

    }

    /**
     * Moves each star down by the full, half or quarter scrollSpeed for class 0, 3 or 6, and
     * respawns it at the top with a new x once it passes the bottom. At scrollSpeed 4 that is 4, 2
     * and 1 pixels per frame.
     */
    private void updateStars() {
        for (int i = 0; i < 30; i++) {
            int j;
            if (starSpeedType[i] == 0) {
                j = -scrollSpeed;
            } else if (starSpeedType[i] == 3) {
                j = -(scrollSpeed >> 1);
            } else {
                j = -(scrollSpeed >> 2);
            }
            // j is negative, so subtracting moves the star down.
            starY[i] -= j;
            if (starY[i] > height) {
                starY[i] = 0;
                starX[i] = randomInRange(1, 175);
            }
            bufferGraphics.drawImage(starImages[starImage[i]], starX[i], starY[i], Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Frees a slot and keeps enemyCount in step; an already free slot is left alone, so removing
     * twice does not lower the count twice.
     */
    private void removeEnemy(int i) {
        if (enemyType[i] > 0) {
            enemyType[i] = 0;
            enemyCount--;
        }
    }

    /**
     * Drops a pickup from just above the field at a random x. Event 100 gives type 0, 101 gives 2
     * and so on, matching updatePickup. It always succeeds and replaces any pickup still falling.
     */
    private boolean spawnPickup(int i) {
        pickupX = randomInRange(1, 109);
        pickupY = -16;
        pickupType = (i - 100) * 2;
        pickupSpeed = 1;
        pickupActive = true;
        return true;
    }

    /**
     * Fills slot enemySlot. The script starts at byte 0 with no command, and timer is the
     * countdown before the first script pair is read, or the behaviour timer for types without a
     * script.
     */
    private void initEnemySlot(int x, int y, int dx, int dy, int delay, int frame, int timer, int hitPoints,
                               int points) {
        enemyX[enemySlot] = x;
        enemyY[enemySlot] = y;
        enemyDX[enemySlot] = dx;
        enemyDY[enemySlot] = dy;
        enemyDelay[enemySlot] = delay;
        enemyFrame[enemySlot] = frame;
        enemyTimer[enemySlot] = (byte) timer;
        enemyScript[enemySlot] = 0;
        enemyScriptPos[enemySlot] = 0;
        enemyHealth[enemySlot] = (byte) hitPoints;
        enemyScore[enemySlot] = (byte) points;
        enemyHit[enemySlot] = false;
    }

    /**
     * Takes the first free slot and sets position, velocity, frame, timer, hit points and score by
     * enemy code. It returns false when all five slots are busy, so runNextEvent retries next
     * tick. Some codes are rewritten after setup.
     */
    private boolean spawnEnemy(int i) {
        enemySlot = -1;
        for (int i1 = 0; i1 < 5; i1++) {
            if (enemyType[i1] != 0) {
                continue;
            }
            enemySlot = i1;
            break;
        }

        if (enemySlot == -1) {
            return false;
        }
        enemyType[enemySlot] = (byte) i;
        enemyCount++;
        switch (i) {
            case 1:
                initEnemySlot(randomInRange(1, 104), -16, 0, 1, 0, 2, 24, 1, 10);
                break;
            case 2:
                initEnemySlot(randomInRange(1, 104), -16, 0, 1, 0, 2, 24, 1, 20);
                break;
            case 3:
            case 4:
                // Codes 3 and 4 enter near the centre, 52 plus or minus 16.
                initEnemySlot(52 + randomInRange(-16, 16), -16, 0, 1, 0, 4, 0, 2, 30);
                break;
            case 5: {
                // Enters from a random side at a random height and drifts toward the middle: above
                // 71 it moves down by 0 to 4 per tick, otherwise up.
                int side = randomInRange(0, 1);
                int startY = randomInRange(20, 122);
                int stepY;
                if (startY < 71) {
                    stepY = randomInRange(0, 4);
                } else {
                    stepY = randomInRange(-4, 0);
                }
                if (side == 0) {
                    initEnemySlot(-16, startY, randomInRange(2, 4), stepY, 0, 6, 24, randomInRange(1, 2), 20);
                    break;
                }
                initEnemySlot(120, startY, randomInRange(-4, -2), stepY, 0, 6, 24, randomInRange(1, 2), 20);
                break;
            }
            case 6:
            case 7:
                initEnemySlot(i == 6 ? randomInRange(32, 51) : randomInRange(52, 72), -16, -1, 0, 0, 8, 0, 2, 40);
                break;
            case 8: {
                int startX = randomInRange(16, 104);
                initEnemySlot(startX, -16, -1, 0, 0, 10, 0, 3, 60);
                // Right-half spawns become type 9, which mirrors the horizontal moves of its
                // script.
                if (startX >= 60) {
                    enemyType[enemySlot]++;
                }
                break;
            }
            case 10:
            case 11: {
                int startX;
                if (i == 11) {
                    startX = randomInRange(0, 10);
                } else {
                    startX = randomInRange(94, 104);
                }
                initEnemySlot(startX, -16, -1, 2, 0, 30, 0, 3, 70);
                break;
            }
            case 12:
            case 13:
                initEnemySlot(randomInRange(1, 104), -16, 0, 1, 0, 12, 16, 3, 50);
                break;
            case 14:
            case 15:
                // Formation by slot: even slots go right of centre, odd slots left, so slots 0 to
                // 4 land at x 52, 28, 76, 4 and 100.
                if ((enemySlot & 1) == 1) {
                    initEnemySlot(52 - (enemySlot + 1) * 12, -16, 0, 1, 0, 14, 4, i == 14 ? 2 : 1, 15);
                    break;
                }
                initEnemySlot(52 + enemySlot * 12, -16, 0, 1, 0, 14, 4, i == 14 ? 2 : 1, 15);
                break;
            case 16:
            case 17:
                // Evenly spaced row: slots 0 to 4 give x 4, 28, 52, 76 and 100, and the type then
                // drops by 2 to reuse the 14 and 15 behaviour.
                initEnemySlot(enemySlot * 24 + 4, -16, 0, 1, 0, 14, 4, i == 16 ? 2 : 1, 15);
                enemyType[enemySlot] -= 2;
                break;
            case 18:
            case 19:
                // Code 19 starts at the last spawn's x with 1 hit point, code 18 at a random x
                // with 2; both then behave as type 15.
                if ((enemyType[enemySlot] & 1) == 1) {
                    initEnemySlot(spawnX, -16, 0, 1, 0, 16, 4, 1, 10);
                } else {
                    initEnemySlot(randomInRange(1, 104), -16, 0, 1, 0, 16, 4, 2, 15);
                }
                enemyType[enemySlot] = 15;
                break;
            case 20:
            case 21:
                // Code 20 enters from the right at the player's height, code 21 from the left.
                if (enemyType[enemySlot] == 20) {
                    initEnemySlot(120, playerY, -2, 0, 0, 20, 1, 1, 15);
                    break;
                }
                initEnemySlot(-16, playerY, 2, 0, 0, 18, 1, 1, 15);
                break;
            case 22:
            case 23:
                if (enemyType[enemySlot] == 22) {
                    initEnemySlot(120, randomInRange(40, 100), -2, 0, 0, 28, 1, 2, 25);
                    break;
                }
                initEnemySlot(-16, randomInRange(40, 100), 2, 0, 0, 28, 1, 2, 25);
                break;
            case 24:
            case 25:
            case 26:
            case 27: {
                int startX;
                // Odd codes start at the left, even codes at the right; 24 and 25 rise from the
                // bottom, 26 and 27 enter from the top.
                if (i % 2 == 1) {
                    startX = randomInRange(0, 10);
                } else {
                    startX = randomInRange(94, 104);
                }
                if (i < 26) {
                    initEnemySlot(startX, 142, -1, -2, 0, 32, 0, 4, 80);
                    break;
                }
                initEnemySlot(startX, -16, -1, 2, 0, 32, 0, 4, 80);
                break;
            }
            case 28:
            case 29:
            case 30:
            case 31: {
                int startX;
                if (i % 2 == 0) {
                    startX = randomInRange(30, 40);
                } else {
                    startX = randomInRange(64, 74);
                }
                initEnemySlot(startX, -16, -1, 0, 0, 34, 0, 4, 100);
                break;
            }
            // Boss codes enter from the top centre with many hit points; a boss kill scores
            // levelNumber times 1000 instead of this points value.
            case 110:
                initEnemySlot(52, -16, 0, 1, 0, 4, 0, 24, 100);
                break;
            case 111:
                initEnemySlot(52, -16, 0, 1, 0, 14, 0, 8, 100);
                break;
            case 112:
                initEnemySlot(52, -16, 0, 1, 0, 16, 0, 15, 100);
                break;
            case 113:
                initEnemySlot(52, -16, 0, 1, 0, 8, 0, 28, 100);
                break;
            case 114:
                initEnemySlot(52, -16, 0, 1, 0, 12, 0, 32, 100);
                break;
            case 115:
                initEnemySlot(120, 60, -2, 0, 0, 28, 0, 20, 100);
                break;
            case 116:
                initEnemySlot(52, -16, 0, 1, 0, 10, 0, 36, 100);
                break;
            case 117:
                initEnemySlot(52, -16, 0, 1, 0, 30, 0, 40, 100);
                break;
            case 118:
                initEnemySlot(52, -16, 0, 1, 0, 32, 0, 44, 100);
                break;
            case 119:
                initEnemySlot(52, -16, 0, 1, 0, 34, 0, 48, 100);
                break;
            case 120:
                // With enemySize 32, as set on level 11, x is (120 - 32) / 2 + 4 = 48.
                initEnemySlot((120 - enemySize) / 2 + 4, -enemySize, 0, 1, 0, 0, 0, 70, 100);
                break;
            default:
                // Any other code enters from the right edge and drifts left.
                initEnemySlot(136, randomInRange(1, 80), -1, 0, 0, 32, 0, 1, 10);
                break;
        }
        // Remembered so the next code 19 spawn can start at the same x.
        spawnX = enemyX[enemySlot];
        return true;
    }

    /**
     * Applies the current script command. Commands 1 to 8 set one of eight directions from speedX
     * and speedY, and a negative speedX swaps left and right. Command 9 fires, 10 dives toward the
     * player, 11 jumps and 100 removes. Other values, 0 included, keep the velocity. Called every
     * tick, so a command holds for its whole duration.
     */
    private void moveEnemy(int i, int speedX, int speedY) {
        switch (enemyScript[i]) {
            case 1:
                enemyDX[i] = -speedX;
                enemyDY[i] = 0;
                break;

            case 2:
                enemyDX[i] = 0;
                enemyDY[i] = -speedY;
                break;

            case 3:
                enemyDX[i] = speedX;
                enemyDY[i] = 0;
                break;

            case 4:
                enemyDX[i] = 0;
                enemyDY[i] = speedY;
                break;

            case 5:
                enemyDX[i] = -speedX;
                enemyDY[i] = -speedY;
                break;

            case 6:
                enemyDX[i] = speedX;
                enemyDY[i] = -speedY;
                break;

            case 7:
                enemyDX[i] = -speedX;
                enemyDY[i] = speedY;
                break;

            case 8:
                enemyDX[i] = speedX;
                enemyDY[i] = speedY;
                break;

            case 9:
                // Fires along twice the current velocity; run right after setEnemyScript with
                // duration 0, it fires once, because the next tick reads the following pair.
                addEnemyShot(i, enemyDX[i] << 1, enemyDY[i] << 1, 7, 16);
                break;

            case 10:
                if (enemyDY[i] < 8) {
                    enemyDY[i]++;
                }
                if (enemyX[i] < playerX) {
                    // Steering uses speedY as the sideways speed.
                    enemyDX[i] = speedY;
                } else if (enemyX[i] > playerX) {
                    enemyDX[i] = -speedY;
                } else {
                    enemyDX[i] = 0;
                }
                break;

            case 11:
                // The duration byte of command 11 is the byte index to restart from; with the
                // timer at 0 and no command, the next tick reads the pair there, so (11, 4)
                // resumes at byte 4.
                enemyScriptPos[i] = enemyTimer[i];
                enemyTimer[i] = 0;
                enemyScript[i] = 0;
                break;

            case 100:
                removeEnemy(i);
                break;
        }
    }

    /**
     * Runs one tick for slot i: ramming the player, the type's behaviour, velocity, the frame
     * flip, and removal below y 158, where bosses restart at the top instead. Bosses use the first
     * switch; every other type, 99 included, uses the second.
     */
    private void updateEnemy(int i) {
        if (overlaps(enemyX[i], enemyY[i], enemySize, enemySize)) {
            // A live enemy that rams the ship explodes at once; touching an explosion costs 1
            // health per tick instead.
            if (enemyType[i] != 99) {
                playSound(4);
                if (enemyType[i] > 109) {
                    // Ramming a boss costs levelNumber times 25, so 75 on level 3; other enemies
                    // cost three times their remaining hit points.
                    health -= levelNumber * 25;
                } else {
                    health -= enemyHealth[i] * 3;
                }
                // Starts the explosion: frame 22, advanced by 2 when the timer hits 4 and 2, slot
                // freed at 0.
                enemyType[i] = 99;
                enemyDelay[i] = 0;
                enemyFrame[i] = 22;
                enemyTimer[i] = 6;
                hurtFlash = true;
            } else {
                health--;
            }
            if (health < 0) {
                health = 0;
            }
        }
        if (enemyType[i] > 109) {
            switch (enemyType[i]) {
                case 99:
                    if (enemyTimer[i] != 4 && enemyTimer[i] != 2) {
                        if (enemyTimer[i] == 0) {
                            removeEnemy(i);
                        }
                    } else {
                        enemyFrame[i] += 2;
                    }
                    enemyTimer[i]--;
                    break;
                case 110:
                case 113:
                    // The next script pair is read when the timer runs out; otherwise the boss
                    // fires on every fifth timer value while counting down.
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathG[enemyScriptPos[i]], flightPathG[enemyScriptPos[i] + 1]);
                    } else {
                        if (enemyType[i] == 110 && enemyTimer[i] % 5 == 0) {
                            addAimedShot(i, 7, 7);
                        } else if (enemyType[i] == 113 && enemyTimer[i] % 5 == 0) {
                            addAimedShot(i, 1, 7);
                            addAimedShot(i, 12, 7);
                        }
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, 2, 2);
                    break;
                case 111:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathH[enemyScriptPos[i]], flightPathH[enemyScriptPos[i] + 1]);
                    } else {
                        if (enemyTimer[i] % 7 == 0) {
                            addEnemyShot(i, 0, 4, 7, 16);
                        }
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, 2, 2);
                    break;
                case 112:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathH[enemyScriptPos[i]], flightPathH[enemyScriptPos[i] + 1]);
                    } else {
                        if (enemyTimer[i] % 6 == 0) {
                            // Two shots, one up and one down, from the side the boss is moving
                            // toward.
                            addEnemyShot(i, enemyDX[i] < 0 ? -3 : 3, -4, enemyDX[i] < 0 ? 2 : 14, 0);
                            addEnemyShot(i, enemyDX[i] < 0 ? -3 : 3, 4, enemyDX[i] < 0 ? 2 : 14, 16);
                        }
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, 2, 2);
                    break;
                case 114:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathI[enemyScriptPos[i]], flightPathI[enemyScriptPos[i] + 1]);
                    } else {
                        if (enemyTimer[i] == 1) {
                            // Three shots at timer values 7, 4 and 1, from the right, centre and
                            // left, each sent vertically toward the player's side.
                            addEnemyShot(i, -2, enemyY[i] > playerY ? -4 : 4, 2, 8);
                        } else if (enemyTimer[i] == 4) {
                            addEnemyShot(i, 0, enemyY[i] > playerY ? -4 : 4, 8, 8);
                        } else if (enemyTimer[i] == 7) {
                            addEnemyShot(i, 2, enemyY[i] > playerY ? -4 : 4, 14, 8);
                        }
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, 2, 2);
                    break;
                case 115:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathK[enemyScriptPos[i]], flightPathK[enemyScriptPos[i] + 1]);
                    } else {
                        if (enemyTimer[i] % 6 == 0) {
                            addEnemyShot(i, 0, 2, 7, 16);
                        }
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, 2, 3);
                    break;
                case 116:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathL[enemyScriptPos[i]], flightPathL[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, 3, 3);
                    // Fires after moving, so the check sees the timer as this tick left it.
                    if (enemyTimer[i] % 5 == 1) {
                        addEnemyShot(i, 0, 5, 1, 12);
                        addEnemyShot(i, 0, 5, 12, 12);
                    }
                    break;
                case 117:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathL[enemyScriptPos[i]], flightPathL[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, -3, 3);
                    if (enemyTimer[i] % 5 == 1) {
                        addEnemyShot(i, -5, 0, 1, 10);
                        addEnemyShot(i, 0, 5, 1, 12);
                        addEnemyShot(i, 0, 5, 12, 12);
                        addEnemyShot(i, 5, 0, 12, 10);
                    }
                    break;
                case 118:
                case 119:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathO[enemyScriptPos[i]], flightPathO[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    if (enemyType[i] == 118) {
                        moveEnemy(i, -3, 3);
                    } else {
                        moveEnemy(i, 3, 3);
                    }
                    if (enemyTimer[i] % 5 == 1) {
                        if (enemyType[i] == 119) {
                            addEnemyShot(i, 0, 6, 6, 16);
                        }
                        addEnemyShot(i, 0, 5, 1, 12);
                        addEnemyShot(i, 0, 5, 12, 12);
                        addEnemyShot(i, -5, 0, 1, 10);
                        addEnemyShot(i, 5, 0, 12, 10);
                        addEnemyShot(i, 0, -5, 6, 4);
                    }
                    break;
                case 120:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathO[enemyScriptPos[i]], flightPathO[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, -3, 3);
                    // The five shot positions cycle with the timer.
                    switch (enemyTimer[i] % 5) {
                        case 0:
                            addEnemyShot(i, 0, 6, 16, 24);
                            break;
                        case 1:
                            addEnemyShot(i, 0, 6, 4, 24);
                            break;
                        case 2:
                            addEnemyShot(i, 0, 6, 28, 28);
                            break;
                        case 3:
                            addEnemyShot(i, -1, 6, 4, 14);
                            break;
                        case 4:
                            addEnemyShot(i, 1, 6, 28, 14);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (enemyType[i]) {
                case 1:
                    if (enemyTimer[i] == 0) {
                        // Type 1 gains one unit of downward speed every third tick, up to 8.
                        if (enemyDY[i] < 8) {
                            enemyDY[i]++;
                        }
                        enemyTimer[i] = 2;
                        break;
                    }
                    enemyTimer[i]--;
                    break;

                case 2:
                    if (enemyTimer[i] == 0) {
                        if (enemyDY[i] < 8) {
                            enemyDY[i]++;
                        }
                        enemyTimer[i] = 2;
                    } else {
                        enemyTimer[i]--;
                    }
                    // Type 2 also slides 2 units per tick toward the player's x.
                    if (enemyX[i] < playerX) {
                        enemyDX[i] = 2;
                        break;
                    }
                    if (enemyX[i] > playerX) {
                        enemyDX[i] = -2;
                    } else {
                        enemyDX[i] = 0;
                    }
                    break;

                case 3:
                case 4:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathA[enemyScriptPos[i]], flightPathA[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    // Type 4 mirrors the horizontal moves of the same path.
                    moveEnemy(i, enemyType[i] == 3 ? 2 : -2, 2);
                    break;

                case 5:
                    // Type 5 has no script and leaves once outside x -16 to 120.
                    if (enemyX[i] >= -16 && enemyX[i] <= 120) {
                        break;
                    }
                    removeEnemy(i);
                    break;

                case 6:
                case 7:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathB[enemyScriptPos[i]], flightPathB[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, enemyType[i] == 6 ? 2 : -2, 3);
                    // Fires one aimed shot each time a script step ends.
                    if (enemyTimer[i] == 0) {
                        addAimedShot(i, 7, 7);
                    }
                    break;

                case 8:
                case 9:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathC[enemyScriptPos[i]], flightPathC[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, enemyType[i] == 8 ? 3 : -3, 2);
                    if (enemyTimer[i] == 0) {
                        addEnemyShot(i, 0, 5, 1, 14);
                        addEnemyShot(i, 0, 5, 12, 14);
                    }
                    break;

                case 10:
                case 11:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathD[enemyScriptPos[i]], flightPathD[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, enemyType[i] == 10 ? 3 : -3, 3);
                    // Fires a pair every fifth tick while the script position is one more than a
                    // multiple of 3.
                    if (enemyScriptPos[i] % 3 == 1 && enemyTimer[i] % 5 == 0) {
                        addEnemyShot(i, 0, 4, 1, 14);
                        addEnemyShot(i, 0, 4, 12, 14);
                    }
                    break;

                case 12:
                case 13:
                    // After the spawn delay this fires every third tick, type 12 an aimed shot and
                    // type 13 the next spread shot, and resets the fall speed to 1.
                    if (enemyTimer[i] == 0) {
                        if (enemyDY[i] < 8) {
                            enemyDY[i] = 1;
                        }
                        enemyTimer[i] = 2;
                        if (enemyType[i] == 12) {
                            addAimedShot(i, 7, 7);
                            break;
                        }
                        fireSpreadShot(i, enemyX[i] + 8, enemyY[i] + 8);
                        break;
                    }
                    if (enemyTimer[i] < 3) {
                        enemyDX[i] = 0;
                    }
                    enemyTimer[i]--;
                    break;

                case 14:
                case 15:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathE[enemyScriptPos[i]], flightPathE[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    // No sideways speed; even type 14 falls at 1 per tick, odd type 15 at 2.
                    moveEnemy(i, 0, (enemyType[i] & 1) == 0 ? 1 : 2);
                    break;

                case 20:
                case 21:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathF[enemyScriptPos[i]], flightPathF[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, enemyType[i] == 20 ? 2 : -2, 0);
                    break;

                case 22:
                case 23:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathJ[enemyScriptPos[i]], flightPathJ[enemyScriptPos[i] + 1]);
                        // Each new step also drops one slow shot from a random x on the enemy.
                        addEnemyShot(i, 0, 1, randomInRange(2, 14), 16);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, enemyType[i] == 22 ? 2 : -2, 3);
                    break;

                case 24:
                case 25:
                case 26:
                case 27:
                    if (enemyTimer[i] == 0) {
                        if (enemyType[i] < 26) {
                            setEnemyScript(i, flightPathM[enemyScriptPos[i]], flightPathM[enemyScriptPos[i] + 1]);
                        } else {
                            setEnemyScript(i, flightPathD[enemyScriptPos[i]], flightPathD[enemyScriptPos[i] + 1]);
                        }
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, enemyType[i] % 2 == 0 ? 3 : -3, 3);
                    // While rising, it fires a downward shot every third tick; otherwise a
                    // downward pair every sixth tick, plus an upward shot when the player is
                    // above.
                    if (enemyDY[i] < 0 && enemyTimer[i] % 3 == 1) {
                        addEnemyShot(i, 0, 6, 1, 7);
                        break;
                    }
                    if (enemyTimer[i] % 6 == 1) {
                        addEnemyShot(i, 0, 5, 3, 12);
                        addEnemyShot(i, 0, 5, 10, 12);
                        if (playerY < enemyY[i]) {
                            addEnemyShot(i, 0, -6, 1, 7);
                        }
                    }
                    break;

                case 28:
                case 29:
                case 30:
                case 31:
                    if (enemyTimer[i] == 0) {
                        setEnemyScript(i, flightPathN[enemyScriptPos[i]], flightPathN[enemyScriptPos[i] + 1]);
                    } else {
                        enemyTimer[i]--;
                    }
                    moveEnemy(i, enemyType[i] % 2 == 0 ? 3 : -3, 3);
                    // Three shots each time a step ends; types 30 and 31 angle the outer two
                    // sideways.
                    if (enemyTimer[i] == 0) {
                        if (enemyType[i] < 30) {
                            addEnemyShot(i, 0, 5, 7, 14);
                            addEnemyShot(i, 0, 5, 0, 12);
                            addEnemyShot(i, 0, 5, 14, 10);
                            break;
                        }
                        addEnemyShot(i, 0, 5, 7, 14);
                        addEnemyShot(i, -1, 5, 0, 12);
                        addEnemyShot(i, 1, 5, 14, 10);
                    }
                    break;

                case 99:
                    // The frame advances by 2 at timer 4 and 2 and the slot is freed at 0, so an
                    // explosion lasts seven ticks.
                    if (enemyTimer[i] != 4 && enemyTimer[i] != 2) {
                        if (enemyTimer[i] == 0) {
                            removeEnemy(i);
                        }
                    } else {
                        enemyFrame[i] += 2;
                    }
                    enemyTimer[i]--;
                    break;

                default:
                    break;
            }
        }
        // Movement comes after the behaviour, so a velocity set this tick already applies.
        enemyX[i] += enemyDX[i];
        enemyY[i] += enemyDY[i];
        // Flips between the even frame and the odd one after it, for example 22 and 23.
        if ((enemyFrame[i] & 1) == 1) {
            enemyFrame[i]--;
        } else {
            enemyFrame[i]++;
        }
        // Below y 158 the enemy has left the field.
        if (enemyY[i] > 158) {
            if (enemyType[i] > 109) {
                // bosses wrap back to the top instead of leaving
                enemyX[i] = 52;
                enemyY[i] = -16;
                enemyTimer[i] = 0;
                enemyScript[i] = 0;
                enemyScriptPos[i] = 0;
            } else {
                removeEnemy(i);
            }
        }
    }

    /**
     * Starts a script step by storing the command and duration and moving the read position past
     * the pair. The position is not compared with the table length, so a path has to end in a jump
     * (11), a removal (100) or a step long enough to leave the screen.
     */
    private void setEnemyScript(int i, byte command, byte duration) {
        enemyScript[i] = command;
        enemyTimer[i] = duration;
        enemyScriptPos[i] += 2;
    }

    /**
     * Handles one fire press: fills free bullet slots with the current fire mode's offsets and
     * spends one ammo per bullet. When ammo runs out, it buys more with score or stops with a
     * message.
     */
    private void firePlayerBullets() {
        byte index = 0;
        // Bullets occupy slots 0 to firePower-1, and a free slot holds y -100. One press fills
        // free slots, up to one more than the weaponMaxShots entry for the current fire mode.
        for (int j = 0; j < firePower; j++) {
            if (bulletY[j] == -100) {
                playSound(1);
                // Mode 2 starts at offset entry 3 and allows index 0 to 2, so one press uses
                // entries 3, 4 and 5 when three slots are free.
                bulletX[j] = playerX + shotOffsetX[weaponStart[fireMode] + index];
                bulletY[j] = playerY + shotOffsetY[weaponStart[fireMode] + index];
                // Offsets below the ship's middle make the bullet fly down, the rest up.
                bulletDY[j] = bulletY[j] > playerY + 8 ? 4 : -4;
                bulletCount++;
                ammo--;
                if (ammo < 1) {
                    // out of ammo: buy 100 shots for 5000 points if affordable
                    if (score < 5000) {
                        ammo = 0;
                        // The level-end message, type 5, is not replaced here.
                        if (messageType != 5) {
                            messageText = midlet.texts.getStatusMessage(14);
                            messageTimer = 15;
                            messageVisible = true;
                            messageType = 7;
                        }
                        return;
                    }
                    // Capped to maxAmmo, so with maxAmmo 50 the purchase still costs 5000 points
                    // for 50 shots.
                    ammo = 100;
                    if (ammo > maxAmmo) {
                        ammo = maxAmmo;
                    }
                    score -= 5000;
                    if (messageType != 5) {
                        messageText = midlet.texts.getPickupMessage(1, " +100");
                        messageTimer = 25;
                        messageVisible = true;
                        messageType = 14;
                    }
                }
                index++;
                if (index > weaponMaxShots[fireMode]) {
                    return;
                }
            }
        }

    }

    /**
     * Moves each live bullet, frees it outside y 0 to 147, tests it against every live enemy that
     * is not exploding, and draws it scaled by 3/2.
     */
    private void updatePlayerBullets() {
        for (int i = 0; i < firePower; i++) {
            if (bulletY[i] == -100) {
                continue;
            }
            bulletY[i] += bulletDY[i];
            if (bulletY[i] < 0 || bulletY[i] > 147) {
                bulletY[i] = -100;
                bulletCount--;
            }
            for (int j = 0; j < 5; j++) {
                if (enemyType[j] <= 0 || bulletX[i] < enemyX[j] || bulletX[i] > enemyX[j] + enemySize || bulletY[i] < enemyY[j] || bulletY[i] > enemyY[j] + enemySize || enemyType[j] == 99) {
                    continue;
                }
                playSound(0);
                // Each hit costs one hit point; at 0 the enemy scores and starts exploding,
                // otherwise it flashes.
                enemyHealth[j]--;
                if (enemyHealth[j] == 0) {
                    if (enemyType[j] > 109) {
                        score += levelNumber * 1000;
                    } else {
                        score += enemyScore[j];
                    }
                    enemyType[j] = 99;
                    enemyDelay[j] = 0;
                    enemyFrame[j] = 22;
                    enemyTimer[j] = 6;
                } else {
                    enemyHit[j] = true;
                }
                // The bullet is spent, and at y -100 it matches no later enemy in this loop.
                bulletY[i] = -100;
                bulletCount--;
            }

            bufferGraphics.drawImage(bulletImage, bulletX[i] * 3 / 2, bulletY[i] * 3 / 2, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Appends a shot at the enemy's position plus an offset; nothing is added when 10 shots are
     * live or the player has no health.
     */
    private void addEnemyShot(int i, int dx, int dy, int offsetX, int offsetY) {
        if (enemyShotCount < 10 && health > 0) {
            enemyShotX[enemyShotCount] = enemyX[i] + offsetX;
            enemyShotY[enemyShotCount] = enemyY[i] + offsetY;
            enemyShotDX[enemyShotCount] = dx;
            enemyShotDY[enemyShotCount] = dy;
            enemyShotCount++;
        }
    }

    /**
     * Picks 4 units per axis toward the player's centre, or 0 on an axis where the shot starts
     * within the ship's 16-unit span, giving eight directions. addEnemyShot then stores it at the
     * same position.
     */
    private void addAimedShot(int i, int offsetX, int offsetY) {
        if (enemyShotCount < 10 && health > 0) {
            int dx = 0;
            int dy = 0;
            enemyShotX[enemyShotCount] = enemyX[i] + offsetX;
            enemyShotY[enemyShotCount] = enemyY[i] + offsetY;
            if (playerX + 8 < enemyShotX[enemyShotCount]) {
                dx = -4;
            } else if (playerX + 8 > enemyShotX[enemyShotCount]) {
                dx = 4;
            }
            if (enemyShotX[enemyShotCount] >= playerX && enemyShotX[enemyShotCount] <= playerX + 16) {
                dx = 0;
            }
            if (playerY + 8 < enemyShotY[enemyShotCount]) {
                dy = -4;
            } else if (playerY + 8 > enemyShotY[enemyShotCount]) {
                dy = 4;
            }
            if (enemyShotY[enemyShotCount] >= playerY && enemyShotY[enemyShotCount] <= playerY + 16) {
                dy = 0;
            }
            addEnemyShot(i, dx, dy, offsetX, offsetY);
        }
    }

    /**
     * Serves type 13, which has no script, so its enemyScriptPos indexes aimDX and aimDY here.
     */
    private void fireSpreadShot(int i, int originX, int originY) {
        if (enemyShotCount < 10 && health > 0) {
            // pick one of four five-step aim sequences by the player's quadrant
            if (enemyScriptPos[i] % 5 == 0) {
                byte quadrant = 0;
                if (playerX + 8 >= originX) {
                    quadrant++;
                }
                if (playerY + 8 < originY) {
                    quadrant += 2;
                }
                enemyScriptPos[i] = (byte) (quadrant * 5);
            }
            // Each call fires the next entry of the block, and after five shots the index is a
            // multiple of 5 again and the quadrant is chosen anew. With the player right and
            // above, quadrant 3 gives indices 15 to 19.
            addEnemyShot(i, aimDX[enemyScriptPos[i]], aimDY[enemyScriptPos[i]], 7, 7);
            enemyScriptPos[i]++;
        }
    }

    /**
     * Moves every shot, costs the player 2 health on contact, and draws those still within 0 to
     * 120 by 0 to 142. Each other shot is removed by copying the last live shot into its place.
     */
    private void updateEnemyShots() {
        for (int i = 0; i < enemyShotCount; i++) {
            boolean flag = false;
            enemyShotX[i] += enemyShotDX[i];
            enemyShotY[i] += enemyShotDY[i];
            if (enemyShotX[i] >= playerX && enemyShotX[i] <= playerX + 16 && enemyShotY[i] >= playerY && enemyShotY[i] <= playerY + 16) {
                playSound(4);
                vibrate();
                flag = true;
                health -= 2;
                if (health < 0) {
                    health = 0;
                }
                hurtFlash = true;
            }
            if (enemyShotX[i] >= 0 && enemyShotX[i] <= 120 && enemyShotY[i] >= 0 && enemyShotY[i] <= 142 && !flag) {
                bufferGraphics.drawImage(enemyBulletImage, enemyShotX[i] * 3 / 2, enemyShotY[i] * 3 / 2, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (i < enemyShotCount - 1) {
                enemyShotX[i] = enemyShotX[enemyShotCount - 1];
                enemyShotY[i] = enemyShotY[enemyShotCount - 1];
                enemyShotDX[i] = enemyShotDX[enemyShotCount - 1];
                enemyShotDY[i] = enemyShotDY[enemyShotCount - 1];
            }
            // Steps back so the shot just moved here is examined too.
            i--;
            enemyShotCount--;
        }

    }

    /**
     * Moves and draws the pickup; on contact it applies the effect for its type, shows a message
     * and frees it. Effects apply only while health is above 0, and an upgrade already at its cap
     * gives 50 points instead.
     */
    private void updatePickup() {
        pickupFrame = (pickupFrame + 1) % 2;
        pickupY += pickupSpeed;
        if (pickupY > 152) {
            pickupActive = false;
        }
        if (overlaps(pickupX, pickupY, 9, 9)) {
            playSound(3);
            if (pickupType == 0 && health > 0) {
                // The health gain grows with the level: level 4 gives 29.
                health += 25 + levelNumber;
                messageText = midlet.texts.getPickupMessage(0, " +" + (25 + levelNumber));
                if (health > maxHealth) {
                    health = maxHealth;
                }
            } else if (pickupType == 2 && health > 0) {
                // The ammo gain is 15 plus 5 per level, 30 on level 3.
                ammo += 15 + levelNumber * 5;
                messageText = midlet.texts.getPickupMessage(1, " +" + (15 + levelNumber * 5));
                if (ammo > maxAmmo) {
                    ammo = maxAmmo;
                }
            } else if (pickupType == 4 && health > 0) {
                if (weaponLevel < 4) {
                    weaponLevel++;
                    fireMode = weaponLevel;
                    // fireMode has just been set equal to weaponLevel, so this reset never takes
                    // effect.
                    if (fireMode > weaponLevel) {
                        fireMode = 0;
                    }
                    messageText = midlet.texts.getPickupMessage(2, "");
                } else {
                    score += 50;
                    messageText = midlet.texts.getPickupMessage(3, " +50");
                }
            } else if (pickupType == 6 && health > 0) {
                // 100, 200, 300, 400 or 500 points.
                int i = randomInRange(1, 5) * 100;
                score += i;
                messageText = midlet.texts.getPickupMessage(3, " +" + i);
            } else if (pickupType == 8 && health > 0) {
                if (firePower < 10) {
                    firePower++;
                    messageText = midlet.texts.getPickupMessage(4, "");
                } else {
                    score += 50;
                    messageText = midlet.texts.getPickupMessage(3, " +50");
                }
            } else if (pickupType == 10 && health > 0) {
                // Both rise by 10, so health stays within the new maximum.
                if (maxHealth < 100) {
                    maxHealth += 10;
                    health += 10;
                    messageText = midlet.texts.getPickupMessage(5, "");
                } else {
                    score += 50;
                    messageText = midlet.texts.getPickupMessage(3, " +50");
                }
            } else if (pickupType == 12 && health > 0) {
                if (maxAmmo < 500) {
                    maxAmmo += 50;
                    ammo += 50;
                    messageText = midlet.texts.getPickupMessage(6, "");
                } else {
                    score += 50;
                    messageText = midlet.texts.getPickupMessage(3, " +50");
                }
            }
            pickupActive = false;
            // During the level-end message the text is set back to the level name rather than
            // showing the pickup text.
            if (messageType == 5) {
                messageText = midlet.texts.getStatusMessage(2) + midlet.texts.planetNames[levelNumber - 1];
            } else {
                messageTimer = 15;
                messageVisible = true;
                messageType = 7;
            }
        }
        // Clips to one 13-pixel frame; the sheet is shifted up by (type + frame) times 13, so type
        // 4 frame 1 shows row 5.
        bufferGraphics.setClip(pickupX * 3 / 2, pickupY * 3 / 2, 13, 13);
        bufferGraphics.drawImage(itemImage, pickupX * 3 / 2, pickupY * 3 / 2 - (pickupType + pickupFrame) * 13, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Runs the event at eventIndex. Codes: -3 level-end message, -2 intro message, -1 wait until
     * no enemies, 0 nothing, 100 to 109 a pickup, any other an enemy code for spawnEnemy.
     */
    private void runNextEvent() {
        boolean flag = false;
        nextEvent = levelEvents[eventIndex];
        switch (nextEvent) {
            case -3:
                messageText = midlet.texts.getStatusMessage(2) + midlet.texts.planetNames[levelNumber - 1];
                // For message events the time is also the message duration in frames.
                messageTimer = levelEventTimes[eventIndex];
                messageVisible = true;
                messageType = 5;
                flag = true;
                break;

            case -2:
                messageText = midlet.texts.getStatusMessage(2) + midlet.texts.planetNames[levelNumber - 1];
                messageTimer = levelEventTimes[eventIndex];
                messageVisible = true;
                messageType = 3;
                flag = true;
                break;

            case -1:
                if (enemyCount == 0) {
                    flag = true;
                }
                break;

            case 0:
                flag = true;
                break;
            default:
                if (nextEvent > 99 && nextEvent < 110) {
                    flag = spawnPickup(nextEvent);
                } else {
                    flag = spawnEnemy(nextEvent);
                }
                break;
        }
        if (flag) {
            // That event's time becomes the wait before the next one, so a time of 20 runs the
            // next event 20 frames later.
            nextEventTick = levelEventTimes[eventIndex];
            eventIndex++;
            tickCounter = 0;
        } else {
            // Not done, because enemies remain or no slot is free: step the counter back so next
            // frame's increment reaches nextEventTick again and retries.
            tickCounter--;
        }
    }

    /**
     * Clears slots, bullets, shots, pickup and message, loads the next level file and runs its
     * first event at once.
     */
    private void resetLevel() {
        for (int i = 0; i < 5; i++) {
            enemyType[i] = 0;
        }

        for (int j = 0; j < 10; j++) {
            bulletY[j] = -100;
        }

        enemySlot = 0;
        enemyShotCount = 0;
        pickupActive = false;
        messageVisible = false;
        enemyCount = 0;
        loadLevel();
        runNextEvent();
        initStars();
    }

    /**
     * Advances levelNumber, shows a loading message and parses the level's text resource into
     * levelEvents and levelEventTimes. Enemies and shots already on screen are left as they are.
     */
    private void loadLevel() {
        levelNumber++;
        bufferGraphics.setClip(0, 0, width, height);
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);
        bufferGraphics.setColor(0xffffff);
        drawCenteredText(midlet.texts.getMessage(0), height / 2 - fontHeight * 2);
        bufferGraphics.setColor(65280);
        drawCenteredText(midlet.texts.getMessage(5) + levelNumber + "...", height / 2);
        repaint();
        serviceRepaints();
        String s = "";
        char section = '\0';
        int count = 0;
        try {
            // tokens before "*" are event types, tokens after it are event times
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/level" + levelNumber + ".txt"));
            int read;
            while ((read = reader.read()) != -1) {
                char ch = (char) read;
                // Space, CR and LF end a token, so the last token is stored only if the file ends
                // with one of them.
                if (read == 32 || read == 13 || read == 10) {
                    if (!s.equals("")) {
                        if (s.equals("*")) {
                            section = '\001';
                            count = 0;
                        } else {
                            if (section == 0) {
                                // Codes are cut to a byte; a non-number becomes -127.
                                levelEvents[count] = (byte) parseIntOrDefault(s);
                            } else {
                                levelEventTimes[count] = parseIntOrDefault(s);
                            }
                            count++;
                        }
                        s = "";
                    }
                } else {
                    s += ch;
                }
            }
            reader.close();
        } catch (IOException e) {
            System.out.println("Failed load level");
        }
        eventIndex = 0;
        // Level 11 is the final boss level; it draws the boss with bigger sprites, and only slot 0
        // is updated by playLevel. Every other level goes back to the normal sizes.
        if (levelNumber == 11) {
            enemySize = 32;
            shipSize = 48;
        } else {
            enemySize = 16;
            shipSize = 24;
        }
    }

    /**
     * Frame loop for one game: applies input, steps the event list, updates and draws everything,
     * runs the death and victory outros, waits for the timer and spins while paused. It returns
     * only when gameState leaves 2.
     */
    private void playLevel() {
        bufferGraphics.setClip(0, 0, width, height);
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 0, width, height);
        gameState = 2;
        do {
            if (gameState != 2) {
                break;
            }
            if (movingLeft && playerX > 0) {
                playerX -= 4;
            }
            if (movingRight && playerX < 104) {
                playerX += 4;
            }
            if (movingUp && playerY > 0) {
                playerY -= 4;
            }
            if (movingDown && playerY < 122) {
                playerY += 4;
            }
            if (firePressed) {
                if (ammo > 0) {
                    firePlayerBullets();
                }
                firePressed = false;
            }
            if (fireModePressed) {
                fireMode++;
                if (fireMode > weaponLevel) {
                    fireMode = 0;
                }
                fireModePressed = false;
            }
            animFrame = (animFrame + 1) % 2;
            tickCounter++;
            // Events are read only while eventIndex is inside the arrays.
            if (tickCounter == nextEventTick && eventIndex < levelEventTimes.length) {
                runNextEvent();
            }
            if (gameState != 5) {
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, width, height);
                updateStars();
                updateEnemyShots();
                updatePlayerBullets();
                if (pickupActive) {
                    updatePickup();
                }
                // Levels 1 to 10 run all five slots; level 11 runs only slot 0, drawn with the big
                // sprites.
                if (levelNumber < 11) {
                    for (int i = 0; i < 5; i++) {
                        if (enemyType[i] > 0) {
                            updateEnemy(i);
                            drawEnemy(i);
                        }
                    }

                } else if (enemyType[0] > 0) {
                    updateEnemy(0);
                    drawBigEnemy(0);
                }
                drawPlayer();
                bufferGraphics.setClip(0, 0, width, height);
                if (messageVisible) {
                    drawMessage();
                }
                drawHud();
                // Boss health bar at 3/2 pixels per hit point, 60 pixels for 40.
                if (enemyType[0] > 109) {
                    bufferGraphics.setColor(0xffff00);
                    bufferGraphics.fillRect(30, 3, enemyHealth[0] * 3 / 2, 3);
                }
                drawScore();
                drawAmmo();
            }
            repaint();
            serviceRepaints();
            // Death: shakes the ship for 35 frames, records the high score, then moves the ship
            // off screen and keeps drawing until outroRunning is cleared.
            if (health <= 0) {
                vibrate();
                byte countdown = 35;
                explosionFrame = 22;
                explosionTimer = 6;
                for (outroRunning = true; outroRunning; ) {
                    messageText = "";
                    messageTimer = -1;
                    messageVisible = true;
                    messageType = 0;
                    if (countdown > 0) {
                        playerX += randomInRange(-4, 4);
                        playerY += randomInRange(-4, 4);
                    }
                    hurtFlash = true;
                    playEndingFrame(countdown, false);
                    // Setting countdown to -1 stops the shake and keeps recordHighScore from
                    // running again.
                    if (countdown == 0) {
                        recordHighScore();
                        countdown = -1;
                        playerX = -100;
                        playerY = -100;
                    } else if (countdown > 0) {
                        countdown--;
                    }
                }

            }
            // Victory: steers the ship to 52, 124 one unit per frame under the clear message and
            // records the score after 35 frames.
            if (stageClearing) {
                byte countdown = 35;
                for (outroRunning = true; outroRunning; ) {
                    messageText = midlet.texts.getStatusMessage(13);
                    messageTimer = -1;
                    messageVisible = true;
                    messageType = 11;
                    if (playerX < 52) {
                        playerX++;
                    } else if (playerX > 52) {
                        playerX--;
                    }
                    if (playerY < 124) {
                        playerY++;
                    } else if (playerY > 124) {
                        playerY--;
                    }
                    animFrame = (animFrame + 1) % 2;
                    playEndingFrame(0, true);
                    if (countdown == 0) {
                        recordHighScore();
                        countdown = -1;
                    } else if (countdown > 0) {
                        countdown--;
                    }
                }

                stageClearing = false;
                enteringName = false;
            }
            waitFrame();
            // The loop spins while the menu or the name entry has the game paused, and starts
            // the chosen game mode once a command is posted.
            for (; gamePaused; ) {
                if (pendingCommand > 0) {
                    startGame(pendingCommand);
                    pendingCommand = 0;
                    gamePaused = false;
                }
            }

        } while (true);
    }

    /**
     * Draws one outro frame: the normal world update and drawing without input, events or HUD
     * bars, plus the ship's explosion while countdown is positive; drawShip adds the normal ship.
     */
    private void playEndingFrame(int countdown, boolean drawShip) {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);
        updateStars();
        updateEnemyShots();
        updatePlayerBullets();
        if (pickupActive) {
            updatePickup();
        }
        if (levelNumber < 11) {
            for (int j = 0; j < 5; j++) {
                if (enemyType[j] > 0) {
                    updateEnemy(j);
                    drawEnemy(j);
                }
            }

        } else if (enemyType[0] > 0) {
            updateEnemy(0);
            drawBigEnemy(0);
        }
        if (drawShip) {
            drawPlayer();
        }
        if (countdown > 0) {
            // explosion animation over the player's ship
            if (explosionTimer == 4 || explosionTimer == 2) {
                explosionFrame += 2;
            }
            explosionTimer--;
            if ((explosionFrame & 1) == 1) {
                explosionFrame--;
            } else {
                explosionFrame++;
            }
            drawPlayer();
            bufferGraphics.setClip(playerX * 3 / 2, playerY * 3 / 2, playerSize, playerSize);
            bufferGraphics.drawImage(shipImage, playerX * 3 / 2, playerY * 3 / 2 - explosionFrame * playerSize, Graphics.TOP | Graphics.LEFT);
            // Restarts the explosion animation while the countdown lasts.
            if (explosionTimer < 0) {
                explosionTimer = 6;
                explosionFrame = 22;
            }
        }
        bufferGraphics.setClip(0, 0, width, height);
        if (messageVisible) {
            drawMessage();
        }
        if (enemyType[0] > 109) {
            bufferGraphics.setColor(0xffff00);
            bufferGraphics.fillRect(30, 3, enemyHealth[0], 3);
        }
        drawScore();
        drawAmmo();
        repaint();
        serviceRepaints();
        waitFrame();
    }

    /**
     * Inserts score at the first entry it equals or beats, shifting lower entries down and
     * dropping the last. It then pauses for name entry and busy-waits until that clears
     * gamePaused. A score below all nine leaves the table unchanged.
     */
    public void recordHighScore() {
        boolean found = false;
        int i = 0;
        do {
            if (i >= 9) {
                break;
            }
            // Ties go above the existing entry.
            if (score >= highScores[i]) {
                found = true;
                break;
            }
            i++;
        } while (true);
        if (found) {
            for (int j = 8; j > i; j--) {
                highScoreNames[j] = highScoreNames[j - 1];
                highScores[j] = highScores[j - 1];
            }

            highScores[i] = score;
            gamePaused = true;
            Space2942.paused = true;
            // The rank passed is 1-based.
            Space2942.showWinScreen(i + 1);
            enteredName = "";
            // wait until the name entry screen clears the flag
            do {
                if (!gamePaused) {
                    break;
                }
            } while (true);
            firstPaint = true;
            // Names are cut to the 9 bytes an entry holds in the record.
            if (enteredName.length() > 9) {
                enteredName = enteredName.substring(0, 9);
            }
            highScoreNames[i] = enteredName;
            saveHighScores();
        }
    }

    /**
     * Saves high scores if loading finished, then stops both threads: the timer loop ends once
     * timerThread no longer matches, and gameState 9 ends gameLoop after playLevel returns.
     */
    public void destroy() {
        if (loaded) {
            saveHighScores();
        }
        gameThread = null;
        timerThread = null;
        gameState = 9;
        exitCommand = null;
    }

    /**
     * speedLevel 18 gives (20 - 18) * 5 + 1 = 11 ms and speedLevel 10 gives 51; the added 1 keeps
     * the delay at least 1 for speeds up to 20.
     */
    public void updateDelay() {
        frameDelay = (20 - speedLevel) * 5 + 1;
    }

    /**
     * Passes the lightsOff setting to the midlet's sound manager.
     */
    public void applyLightSetting() {
        if (lightsOff == 1) {
            midlet.soundManager.lightOff();
        } else {
            midlet.soundManager.lightOn();
        }
    }

    /**
     * Key events only set flags the game thread reads: -3, -4, -1, -2 or keys 4, 6, 2, 8 hold a
     * direction, FIRE or 5 fires, and 0 cycles the fire mode. -6 goes to pauseApp without resume,
     * and -7 pauses with resume allowed once loaded.
     */
    protected void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (keyCode == -3 || keyCode == KEY_NUM4) {
            movingLeft = true;
        }
        if (keyCode == -4 || keyCode == KEY_NUM6) {
            movingRight = true;
        }
        if (keyCode == -1 || keyCode == KEY_NUM2) {
            movingUp = true;
        }
        if (keyCode == -2 || keyCode == KEY_NUM8) {
            movingDown = true;
        }
        // During name entry only digits are recorded, and the fire keys are ignored.
        if (enteringName && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            lastTypedKey = keyCode;
        } else if (!enteringName) {
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                firePressed = true;
            }
            if (keyCode == KEY_NUM0) {
                fireModePressed = true;
            }
        }
        if (keyCode == -6 && !gamePaused && loaded) {
            canResume = false;
            inGame = false;
            // Also ends a running outro so playLevel can move on.
            outroRunning = false;
            midlet.pauseApp();
        }
        if (keyCode == -7 && !gamePaused) {
            if (logoImage == null) {
                canResume = true;
            } else {
                canResume = loaded;
                // Also cuts the logo wait short.
                interrupted = true;
            }
            midlet.pauseApp();
        }
    }

    /**
     * Clears only the direction flags; the fire flags are consumed by playLevel.
     */
    protected void keyReleased(int keyCode) {
        if (keyCode == -3 || keyCode == KEY_NUM4) {
            movingLeft = false;
        }
        if (keyCode == -4 || keyCode == KEY_NUM6) {
            movingRight = false;
        }
        if (keyCode == -1 || keyCode == KEY_NUM2) {
            movingUp = false;
        }
        if (keyCode == -2 || keyCode == KEY_NUM8) {
            movingDown = false;
        }
    }

    @Override
    public void run() {
        // The game thread loads here; when the timer thread runs this later, loaded is already
        // true and the call returns at once.
        showLoadingScreen();
        // Both threads run this method. The first creates the timer thread and then runs the game
        // loop; the second sees timerThread already set and acts as the timer.
        if (timerThread != null) {
            // timer thread: wakes the game loop once per frame
            Thread thread = Thread.currentThread();
            // Setting timerThread to null, as destroy does, ends the timer loop.
            while (thread == timerThread) {
                try {
                    synchronized (this) {
                        // Wakes the game thread in waitFrame, then waits frameDelay milliseconds;
                        // wait releases the monitor, so the game thread can re-enter it.
                        notify();
                        wait(frameDelay);
                    }
                } catch (InterruptedException e) {
                }
            }
        } else {
            timerThread = new Thread(this);
            timerThread.start();
            gameLoop();
        }
    }

    /**
     * Draws the status text for messageType above messageText and the one for messageType + 1
     * below, each centred, and counts messageTimer down. At 0 the message hides, and type 5 also
     * starts the victory on level 11 or loads and saves the next level. A timer of -1 is not
     * counted down.
     */
    private void drawMessage() {
        bufferGraphics.setColor(0xffff00);
        bufferGraphics.drawString(midlet.texts.getStatusMessage(messageType), (width - font.stringWidth(midlet.texts.getStatusMessage(messageType))) / 2, 60, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawString(messageText, (width - font.stringWidth(messageText)) / 2, 90, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawString(midlet.texts.getStatusMessage(messageType + 1), (width - font.stringWidth(midlet.texts.getStatusMessage(messageType + 1))) / 2, 135, Graphics.TOP | Graphics.LEFT);
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (messageTimer == 0) {
            if (messageType == 5) {
                if (levelNumber == 11) {
                    score += 20000;
                    stageClearing = true;
                } else {
                    // Saving after loadLevel stores levelNumber - 1, the level just finished, and
                    // on load resetLevel adds 1 back, so finishing level 3 resumes at level 4.
                    loadLevel();
                    saveGame();
                }
            }
            messageVisible = false;
        }
    }

    /**
     * Adding 1000000 gives a 7-digit string whose last six characters are the zero-padded score:
     * 4520 becomes 1004520 and draws 004520 from x 1 in 4-pixel steps.
     */
    private void drawScore() {
        String s = String.valueOf(1000000 + score);
        for (int i = 1; i < 7; i++) {
            bufferGraphics.drawImage(digitImages[s.charAt(i) - 48], i * 4 + -3, 1, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * The same with four digits: ammo 75 becomes 10075 and draws 0075 from x 158.
     */
    private void drawAmmo() {
        String s = String.valueOf(10000 + ammo);
        for (int i = 1; i < 5; i++) {
            bufferGraphics.drawImage(digitImages[s.charAt(i) - 48], i * 4 + 154, 1, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Clips to one frame and shifts the ship sheet up so frame 0 or 1 shows; when hurt, frame 22
     * is drawn on top.
     */
    private void drawPlayer() {
        bufferGraphics.setClip(playerX * 3 / 2, playerY * 3 / 2, playerSize, playerSize);
        bufferGraphics.drawImage(shipImage, playerX * 3 / 2, playerY * 3 / 2 - animFrame * playerSize, Graphics.TOP | Graphics.LEFT);
        if (hurtFlash) {
            bufferGraphics.drawImage(shipImage, playerX * 3 / 2, playerY * 3 / 2 - 22 * playerSize, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Enemies use rows of the same ship sheet, enemyFrame times shipSize down; a hit adds frame 25
     * once.
     */
    private void drawEnemy(int i) {
        bufferGraphics.setClip(enemyX[i] * 3 / 2, enemyY[i] * 3 / 2, shipSize, shipSize);
        bufferGraphics.drawImage(shipImage, enemyX[i] * 3 / 2, enemyY[i] * 3 / 2 - enemyFrame[i] * shipSize, Graphics.TOP | Graphics.LEFT);
        if (enemyHit[i]) {
            bufferGraphics.drawImage(shipImage, enemyX[i] * 3 / 2, enemyY[i] * 3 / 2 - 25 * shipSize, Graphics.TOP | Graphics.LEFT);
            enemyHit[i] = false;
        }
    }

    /**
     * Draws the level 11 boss from bossImage at shipSize 48. While exploding it shows boss frame 1
     * with the ship sheet's explosion frames over it, 8 units in.
     */
    private void drawBigEnemy(int i) {
        if (enemyType[i] == 99) {
            bufferGraphics.setClip(enemyX[i] * 3 / 2, enemyY[i] * 3 / 2, shipSize, shipSize);
            bufferGraphics.drawImage(bossImage, enemyX[i] * 3 / 2, enemyY[i] * 3 / 2 - shipSize, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.setClip((enemyX[i] + 8) * 3 / 2, (enemyY[i] + 8) * 3 / 2, playerSize, playerSize);
            bufferGraphics.drawImage(shipImage, (enemyX[i] + 8) * 3 / 2, (enemyY[i] + 8) * 3 / 2 - enemyFrame[i] * playerSize, Graphics.TOP | Graphics.LEFT);
        } else {
            bufferGraphics.setClip(enemyX[i] * 3 / 2, enemyY[i] * 3 / 2, shipSize, shipSize);
            bufferGraphics.drawImage(bossImage, enemyX[i] * 3 / 2, enemyY[i] * 3 / 2 - enemyFrame[i] * shipSize, Graphics.TOP | Graphics.LEFT);
        }
        if (enemyHit[i]) {
            bufferGraphics.setClip((enemyX[i] + 8) * 3 / 2, (enemyY[i] + 8) * 3 / 2, playerSize, playerSize);
            bufferGraphics.drawImage(shipImage, (enemyX[i] + 8) * 3 / 2, (enemyY[i] + 8) * 3 / 2 - 25 * playerSize, Graphics.TOP | Graphics.LEFT);
            enemyHit[i] = false;
        }
    }

    /**
     * Left: maxHealth / 4 pixels in red under health / 4 in green, so 50 max health is 12 pixels.
     * Right: 3 pixels per firePower slot in green, with live bullets overlaid in red from the
     * right edge.
     */
    private void drawHud() {
        bufferGraphics.setColor(0xff0000);
        bufferGraphics.fillRect(2, 203, maxHealth >> 2, 3);
        bufferGraphics.setColor(65280);
        bufferGraphics.fillRect(2, 203, health >> 2, 3);
        bufferGraphics.fillRect(174 - firePower * 3, 203, firePower * 3, 3);
        bufferGraphics.setColor(0xff0000);
        bufferGraphics.fillRect(174 - bulletCount * 3, 203, bulletCount * 3, 3);
        // fireMode must stay within 0 to 4; images 5 and 6 are the normal and hurt status icons.
        bufferGraphics.drawImage(fireImages[fireMode], 163, 196, Graphics.TOP | Graphics.LEFT);
        if (hurtFlash) {
            bufferGraphics.drawImage(fireImages[6], 2, 196, Graphics.TOP | Graphics.LEFT);
            hurtFlash = false;
        } else {
            bufferGraphics.drawImage(fireImages[5], 2, 196, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Prepares a game for menu command i: reads the save record on first use, falls back to a
     * fresh game when the chosen slot lacks the 29 marker, loads or resets the state, and places
     * the ship at its start.
     */
    public void startGame(int i) {
        // 1 and 3 continue a saved game, 2 and 4 start fresh; 3 and 4 use the second save slot
        boolean freshStart;
        if (i == 1) {
            freshStart = false;
            saveOffset = 0;
        } else if (i == 2) {
            freshStart = true;
            saveOffset = 0;
        } else if (i == 3) {
            freshStart = false;
            saveOffset = saveData.length;
        } else {
            freshStart = true;
            saveOffset = saveData.length;
        }
        // Without a record both slots are zeroed and so lack the marker.
        if (!saveDataReady && !readRecord("Space2942", saveBuffer)) {
            for (int j = 0; j < saveBuffer.length; j++) {
                saveBuffer[j] = 0;
            }

        }
        // Byte 16 ends the first slot and byte 33 the second.
        if (saveOffset == 0 && saveBuffer[saveData.length - 1] != 29) {
            freshStart = true;
        }
        if (saveOffset == saveData.length && saveBuffer[saveBuffer.length - 1] != 29) {
            freshStart = true;
        }
        if (!freshStart) {
            loadSave();
        } else {
            resetGame();
        }
        playerX = 52;
        playerY = 122;
        scrollSpeed = 4;
        resetCounter = 0;
        fireMode = 0;
        bulletCount = 0;
        hurtFlash = false;
        stageClearing = false;
        inGame = true;
        saveDataReady = true;
    }

    /**
     * New-game stats: 3 bullet slots, 50 health and ammo, and level 0, which resetLevel raises to
     * 1.
     */
    public void resetGame() {
        for (int i = 0; i < saveData.length; i++) {
            saveData[i] = 0;
        }

        firePower = 3;
        maxHealth = 50;
        maxAmmo = 50;
        levelNumber = 0;
        ammo = maxAmmo;
        health = maxHealth;
        weaponLevel = 0;
        score = 0;
        resetLevel();
        outroRunning = false;
    }

    /**
     * Copies the chosen slot and reads the fields in the order saveGame writes them; the stored
     * level is the last one completed, raised again by resetLevel.
     */
    private void loadSave() {
        for (int i = 0; i < saveData.length; i++) {
            saveData[i] = saveBuffer[i + saveOffset];
        }

        saveDataPos = 0;
        firePower = readSaveShort();
        maxHealth = readSaveShort();
        maxAmmo = readSaveShort();
        levelNumber = readSaveByte();
        score = readSaveInt();
        ammo = readSaveShort();
        health = readSaveShort();
        weaponLevel = readSaveByte();
        resetLevel();
        outroRunning = false;
    }

    /**
     * Serializes the state into saveData, copies it into the slot at saveOffset and rewrites the
     * record holding both slots.
     */
    private void saveGame() {
        saveDataPos = 0;
        writeSaveShort(firePower);
        writeSaveShort(maxHealth);
        writeSaveShort(maxAmmo);
        writeSaveByte((byte) (levelNumber - 1));
        writeSaveInt(score);
        writeSaveShort(ammo);
        writeSaveShort(health);
        writeSaveByte(weaponLevel);
        // trailing marker of a valid save slot
        writeSaveByte((byte) 29);
        for (int i = 0; i < saveData.length; i++) {
            saveBuffer[i + saveOffset] = saveData[i];
        }

        writeRecord("Space2942", saveBuffer, 0);
    }

    private void writeSaveByte(byte value) {
        saveData[saveDataPos] = value;
        saveDataPos++;
    }

    /**
     * Low byte, then i / 256: 300 is stored as 44 and 1. Through readSaveShort, values 0 to 32767
     * come back unchanged.
     */
    private void writeSaveShort(int i) {
        writeSaveByte((byte) (i & 0xff));
        writeSaveByte((byte) (i / 256));
    }

    /**
     * Little-endian, four bytes.
     */
    private void writeSaveInt(int i) {
        writeSaveByte((byte) (i & 0xff));
        writeSaveByte((byte) (i >> 8));
        writeSaveByte((byte) (i >> 16));
        writeSaveByte((byte) (i >> 24));
    }

    private byte readSaveByte() {
        byte value = saveData[saveDataPos];
        saveDataPos++;
        return value;
    }

    /**
     * Unsigned low byte plus signed high byte times 256; Java evaluates the left read first, so
     * the byte order matches writeSaveShort.
     */
    private int readSaveShort() {
        return (readSaveByte() & 0xff) + readSaveByte() * 256;
    }

    /**
     * Reads four bytes little-endian from left to right, each masked to unsigned.
     */
    private int readSaveInt() {
        return readSaveByte() & 0xff | (readSaveByte() & 0xff) << 8 | (readSaveByte() & 0xff) << 16 | (readSaveByte() & 0xff) << 24;
    }

    /**
     * Pads names with spaces to 9 bytes, keeps only the low byte of each char, and rewrites the
     * record.
     */
    public void saveHighScores() {
        // 9 entries of a 9-character name and a 4-byte score, then the four settings bytes
        for (int i = 0; i < 9; i++) {
            int j = i * 13;
            for (int k = 0; k < 9; k++) {
                if (k >= highScoreNames[i].length()) {
                    recordBuffer[k + j] = 32;
                } else {
                    recordBuffer[k + j] = (byte) highScoreNames[i].charAt(k);
                }
            }

            // Score stored little-endian after the name.
            recordBuffer[9 + j] = (byte) (highScores[i] & 0xff);
            recordBuffer[10 + j] = (byte) (highScores[i] >> 8);
            recordBuffer[11 + j] = (byte) (highScores[i] >> 16);
            recordBuffer[12 + j] = (byte) (highScores[i] >> 24);
        }

        recordBuffer[117] = speedLevel;
        recordBuffer[118] = soundOn;
        recordBuffer[119] = vibrationOn;
        recordBuffer[120] = lightsOff;
        writeRecord("Space2942Rec", recordBuffer, 0);
    }

    /**
     * Reads the record once; without one it builds a default table of dashes and zero scores with
     * the current settings. It then decodes names (9 characters, padding included) and scores,
     * applies the settings and shares the speed with the midlet.
     */
    private void loadHighScores() {
        if (!recordLoaded && !readRecord("Space2942Rec", recordBuffer)) {
            for (int i = 0; i < 9; i++) {
                int k = i * 13;
                for (int l = 0; l < 9; l++) {
                    recordBuffer[l + k] = (byte) '-';
                }

                recordBuffer[9 + k] = 0;
                recordBuffer[10 + k] = 0;
                recordBuffer[11 + k] = 0;
                recordBuffer[12 + k] = 0;
            }

            recordBuffer[117] = speedLevel;
            recordBuffer[118] = soundOn;
            recordBuffer[119] = vibrationOn;
            recordBuffer[120] = lightsOff;
        }
        for (int j = 0; j < 9; j++) {
            int offset = j * 13;
            highScoreNames[j] = "";
            for (int j1 = 0; j1 < 9; j1++) {
                highScoreNames[j] += (char) recordBuffer[j1 + offset];
            }

            highScores[j] = recordBuffer[9 + offset] & 0xff | (recordBuffer[10 + offset] & 0xff) << 8 | (recordBuffer[11 + offset] & 0xff) << 16 | (recordBuffer[12 + offset] & 0xff) << 24;
        }

        speedLevel = recordBuffer[117];
        soundOn = recordBuffer[118];
        vibrationOn = recordBuffer[119];
        lightsOff = recordBuffer[120];
        Space2942.speedValue = speedLevel;
        updateDelay();
        applyLightSetting();
        recordLoaded = true;
    }

    /**
     * Replaces the store with one holding a single record of data from offset i: delete, recreate,
     * add, close. Errors are ignored, and a failed open skips the write.
     */
    private void writeRecord(String s, byte data[], int i) {
        try {
            RecordStore.deleteRecordStore(s);
        } catch (RecordStoreException e) {
        }
        try {
            recordStore = RecordStore.openRecordStore(s, true);
        } catch (RecordStoreException e) {
            return;
        }
        try {
            recordStore.addRecord(data, i, data.length - i);
        } catch (RecordStoreException e) {
        }
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Opens the store, creating it if needed, and copies the first enumerated record into data, up
     * to data.length bytes. Returns true only when a record was copied; any exception before that
     * gives false.
     */
    private boolean readRecord(String s, byte data[]) {
        boolean flag = false;
        try {
            recordStore = RecordStore.openRecordStore(s, true);
        } catch (RecordStoreException e) {
        }
        try {
            RecordEnumeration records = recordStore.enumerateRecords(null, null, true);
            if (records.hasNextElement()) {
                int i = records.nextRecordId();
                byte record[] = recordStore.getRecord(i);
                ByteArrayInputStream input = new ByteArrayInputStream(record);
                input.read(data, 0, data.length);
                flag = true;
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Plays a named sound when soundOn is 1: 0 on hitting an enemy, 1 on firing, 3 on a pickup, 4
     * on being hit. Failures are ignored.
     */
    private void playSound(int i) {
        if (soundOn == 1) {
            try {
                if (i == 0) {
                    midlet.soundManager.playSound("alarm");
                } else if (i == 1) {
                    midlet.soundManager.playSound("confirmation");
                } else if (i == 2) {
                    midlet.soundManager.playSound("error");
                } else if (i == 3) {
                    midlet.soundManager.playSound("info");
                } else if (i == 4) {
                    midlet.soundManager.playSound("warning");
                }
            } catch (Exception e) {
            }
        }
    }

    private void vibrate() {
        if (vibrationOn == 1) {
            midlet.soundManager.stopAll();
        }
    }

    /**
     * Copies the back buffer centred on the screen. The first paint also clears the whole screen
     * white, and the logo phase draws the logo into the buffer first.
     */
    @Override
    public void paint(Graphics graphics) {
        if (firstPaint) {
            Image image = Image.createImage(canvasWidth, canvasHeight);
            Graphics imageGraphics = image.getGraphics();
            if (colorMode > 2) {
                imageGraphics.setColor(0xffffff);
            } else {
                imageGraphics.setGrayScale(255);
            }
            imageGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
            graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            firstPaint = false;
        }
        if (showingLogo) {
            bufferGraphics.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(backBuffer, leftOffset, topOffset, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(backBuffer, leftOffset, topOffset, Graphics.TOP | Graphics.LEFT);
        }
        // Once the splash time has elapsed, this overlay covers the whole screen on every paint.
        if (splashDelay > 0 && Calendar.getInstance().getTime().getTime() - startTime >= splashDelay) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            graphics.drawString(midlet.texts.getStatusMessage(5), canvasWidth - font.stringWidth(midlet.texts.getStatusMessage(5)) >> 1, canvasHeight >> 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
