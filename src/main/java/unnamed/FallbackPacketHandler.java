package unnamed;

import java.io.IOException;

/**
 * Handles the logic messages GamePacketHandler does not list.
 */
public class FallbackPacketHandler {

    /** The battle now shown, for its round packets. */
    private FightScreen fightScreen;

    public void handle(InputMessage msg, int opcode) throws IOException {
        switch (opcode) {
            // Battle packets (the 36xx family of FightScreen's requests 3602/3614/3617/3618/3619):
            // 3601 start (FightScreen.load's fields), 3603 round or end (readBattle's fields),
            // 3614 reply to the close request: back to the world screen.
            case 3601: {
                FightScreen screen = FightScreen.load(msg);
                if (screen != null) {
                    this.fightScreen = screen;
                    GameCanvas.getInstance().pushScreen(screen);
                    screen.onPointer(GameConfig.screenWidth, GameConfig.screenHeight);
                }
                return;
            }
            case 3603: {
                if (this.fightScreen != null) {
                    this.fightScreen.readBattle(msg);
                    this.fightScreen.setState(5);
                }
                return;
            }
            case 3614: {
                this.fightScreen = null;
                GameState.setMode((byte) 1);
                if (GameCanvas.getInstance().peekScreen() != GameState.getInstance()) {
                    GameCanvas.getInstance().pushScreen(GameState.getInstance());
                }
                return;
            }
        }
    }
    public static Resource load(InputMessage msg, long id, boolean cache) throws IOException { return new Resource(id, cache).load(msg); }
}
