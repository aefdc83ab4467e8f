/*
 * Describes one interactive game placed on a video's timeline. Each of the four constructors sets
 * type to one of CHOOSE_ONE, SOUNDS, TAP_TO_REVEAL or MAGIC_FINGER and fills only the fields that
 * game uses.
 */
package br.com.belvizo.ospequerruchosalmanaque.games;

import java.util.ArrayList;

public class GameModel {

    /**
     * Fields a constructor does not set keep Java defaults, so a SOUNDS model has pauseTime 0.0
     * and objects null.
     */
    public double startTime;
    public double pauseTime;
    public int correctOption;
    public int type;

    /**
     * A list of Double arrays that only the TAP_TO_REVEAL constructor sets.
     */
    public ArrayList<Double[]> objects;
    public boolean showCounter;
    public boolean isCorrectOption;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;

    public static final int CHOOSE_ONE = 100;
    public static final int SOUNDS = 200;
    public static final int TAP_TO_REVEAL = 300;
    public static final int MAGIC_FINGER = 400;

    /*
     * Construtor do tipo CHOOSE_ONE
     */
    public GameModel(double startTime, double pauseTime, int correctOption) {
        this.type = CHOOSE_ONE;
        this.startTime = startTime;
        this.pauseTime = pauseTime;
        this.correctOption = correctOption;
    }

    /*
     * Construtor do tipo SOUNDS
     */
    public GameModel(double startTime, boolean isCorrectOption) {
        this.type = SOUNDS;
        this.startTime = startTime;
        this.isCorrectOption = isCorrectOption;
    }

    /*
     * Construtor do tipo TAP_TO_REVEAL
     */
    public GameModel(double startTime, ArrayList<Double[]> objects, boolean showCounter) {
        this.type = TAP_TO_REVEAL;
        this.startTime = startTime;
        // Tap-to-reveal games pause at the moment they start, so pauseTime equals startTime.
        this.pauseTime = startTime;
        this.objects = objects;
        this.showCounter = showCounter;
    }

    /*
     * Construtor do tipo MAGIC_FINGER
     */
    public GameModel(double startTime, double pauseTime) {
        this.type = MAGIC_FINGER;
        this.startTime = startTime;
        this.pauseTime = pauseTime;
    }

}
