/*
 * Checks start-up: the game and sound tables on Application, the tutorial that OnBoardActivity
 * shows only until its seen flag is stored, and how each collection's games are ordered in time.
 * Application's static fields already hold their data when each test begins. OnBoardActivity is
 * driven through Robolectric controllers, and the next started intent shows which screen follows.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Intent;
import android.widget.TextView;

import br.com.belvizo.ospequerruchosalmanaque.games.GameModel;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startLoadsGamesAndSoundsAndOpensTheTutorialOnTheFirstRunOnly() {
        // Sixteen keys in the games map and eleven number sounds; a zero ticTacID would mean that
        // sound ID was never assigned.
        assertEquals(16, Application.games.size());
        assertEquals(11, Application.numbersIDs.size());
        assertTrue(Application.ticTacID != 0);

        // On a first run the seen flag is unset, so the tutorial stays open instead of finishing.
        OnBoardActivity first = start(OnBoardActivity.class);
        assertFalse(first.isFinishing());

        // Once the flag is set, a new OnBoardActivity finishes at once and forwards to
        // MainActivity.
        markTutorialSeen();
        OnBoardActivity later = start(OnBoardActivity.class);
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(later).getComponent().getClassName());
    }

    @Test
    public void tutorialShowsThreePagesThenSavesTheFlagAndPlaysCachorroThenTheMainScreen() {
        ActivityController<OnBoardActivity> controller = open(OnBoardActivity.class, null);
        OnBoardActivity activity = controller.get();
        TextView button = activity.findViewById(R.id.on_btn);

        // Each click on on_btn moves one page: the first shows the second title and the second
        // shows the third text.
        button.performClick();
        assertEquals(activity.getString(R.string.on_title2), ((TextView) activity.findViewById(R.id.on_title)).getText().toString());
        button.performClick();
        assertEquals(activity.getString(R.string.on_text3), ((TextView) activity.findViewById(R.id.on_txt)).getText().toString());
        // After two clicks no intent has been started, because the third page has not been
        // confirmed yet.
        assertEquals(null, nextStarted(activity));

        // The third click starts VideoActivity with cachorro queued in the playlist. It also
        // stores seenTutorial in the preferences file named after the package.
        button.performClick();
        Intent video = nextStarted(activity);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(P + "cachorro", ZUPlaylistManager.getInstance().getProduct().getProductID());
        String pkg = activity.getPackageName();
        assertTrue(activity.getSharedPreferences(pkg, 0).getBoolean(pkg + ".seenTutorial", false));

        // Coming back from the video, from pause through resume, is what sends the tutorial on to
        // MainActivity and finishes it.
        controller.pause().stop().restart().start().resume();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachCollectionGetsItsGamesInIncreasingTimeOrder() {
        // Game types of each collection, in list order; assertTypes also checks the length, so an
        // extra or missing game fails.
        assertTypes("cachorro", GameModel.CHOOSE_ONE, GameModel.SOUNDS, GameModel.SOUNDS, GameModel.SOUNDS);
        assertTypes("vermelho", GameModel.TAP_TO_REVEAL, GameModel.MAGIC_FINGER);
        assertTypes("circulo", GameModel.CHOOSE_ONE, GameModel.MAGIC_FINGER, GameModel.MAGIC_FINGER);
        assertTypes("letra_a", GameModel.MAGIC_FINGER, GameModel.TAP_TO_REVEAL);
        assertTypes("numero_um", GameModel.MAGIC_FINGER, GameModel.CHOOSE_ONE);

        // Each magic finger entry of Formas is read, not the first one again.
        ArrayList<GameModel> formas = Application.games.get(P + "circulo");
        // Indexes 1 and 2 are the two MAGIC_FINGER games listed above, and their different start
        // times (6000 and 10000) show that both entries were parsed.
        assertEquals(6000.0, formas.get(1).startTime, 0);
        assertEquals(10000.0, formas.get(2).startTime, 0);
        assertEquals(11000.0, formas.get(2).pauseTime, 0);

        // In every collection each game must start after the previous one pauses. The comparison
        // is strict, so a start exactly at the previous pause time fails.
        for (ArrayList<GameModel> games : Application.games.values()) {
            for (int i = 1; i < games.size(); i++) {
                assertTrue(games.get(i).startTime > games.get(i - 1).pauseTime);
            }
        }
        // Tap to reveal pauses as it starts; its points pair into targets.
        GameModel tap = Application.games.get(P + "letra_a").get(1);
        assertEquals(tap.startTime, tap.pauseTime, 0);
        assertTrue(tap.showCounter);
        // Four points make two pairs.
        assertEquals(4, tap.objects.size());
        // Only the third sound of Bichos is the right one.
        ArrayList<GameModel> bichos = Application.games.get(P + "cachorro");
        // Index 0 is the CHOOSE_ONE game and indexes 1 to 3 are the three SOUNDS games.
        assertFalse(bichos.get(1).isCorrectOption);
        assertTrue(bichos.get(3).isCorrectOption);
    }

    /**
     * Fails on a missing collection (null list), on a length mismatch, or at the first index whose
     * type differs.
     */
    private static void assertTypes(String product, int... types) {
        ArrayList<GameModel> games = Application.games.get(P + product);
        assertEquals(types.length, games.size());
        for (int i = 0; i < types.length; i++) assertEquals(types[i], games.get(i).type);
    }
}
