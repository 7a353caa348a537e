/*
 * Shared constants for screen ids, activity result codes, piece sizes, animation durations and
 * text alignment. Two mutable fields hold the display size, which AppClass sets once at startup. A
 * helper formats elapsed milliseconds as an hours, minutes and seconds clock string.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.main;

public class Constants {

    public static final int ACTIVITY_RESULT_RATE_STORE = 1;
    public static final int ACTIVITY_RESULT_SHARE = 3;

    public static final int PANTALLA_INIT = 0;
    public static final int PANTALLA_MENU = 1;
    public static final int PANTALLA_SELECT_PUZZLE = 2;
    public static final int PANTALLA_START_PUZZLE = 3;
    public static final int PANTALLA_FINISH_GAME = 4;
    public static final int PANTALLA_INSTRUCCIONS = 5;
    public static final int PANTALLA_GAME = 6;
    public static final int PANTALLA_GAME_PREV = 7;
    public static int DEVICE_HEIGHT;
    public static int DEVICE_WIDTH;
    public static final float SIZE_MULT_1 = 1.60f;
    public static final float SIZE_MULT_2 = 1.80f;
    public static final int TAMANY_FICHA = 100;
    public static final int TAMANY_INTERIOR = 66;
    public static final int DURACIO_ANIMACIO = 1000;
    public static final int DURACIO_MOSTRA = 2000;
    public static final int DURACIO_FINISH = 6000;
    public static final int VIEW_PARENT_ID = 757652;
    public static final int LEFT_ALIGN = 1;
    public static final int CENTER_ALIGN = 0;
    public static final int RIGHT_ALIGN = 2;
    /**
     * Read at the same index, the two arrays give four unit vectors: (-1,0), (0,1), (1,0), (0,-1).
     */
    public static final float[] vecRotacioX = {-1, 0, 1, 0};
    public static final float[] vecRotacioY = {0, 1, 0, -1};

    /**
     * DEVICE_HEIGHT set here is the value InGameClass subtracts touch Y from, so it must be set
     * before any touch is queued.
     */
    public static void setDimensions(int width, int height, float density){
        DEVICE_WIDTH = width;
        DEVICE_HEIGHT = height;
    }


    /**
     * Pads only values below 10, so 7 becomes "07" while 123 stays "123".
     */
    private static String addZeros(long val){
        if (val < 10)
            return "0" + val;
        else
            return "" + val;
    }

    /**
     * Example: 3725000 ms gives 3725 s, so seconds 3725 % 60 = 5 ("05"), minutes 125 / 60 = 2
     * ("02"), hours 1 ("01"), giving "01:02:05". Negative times show as "00:00:00", and 100 or
     * more hours print as three digits.
     */
    public static String getTimeStr(long time){
        long seconds = time/1000;
        if (seconds < 0)
            seconds = 0;
        String ss = addZeros(seconds % 60);
        String mm = addZeros((seconds % 3600) / 60);
        String hh = addZeros(seconds / 3600);
        return hh + ":" + mm + ":" + ss;

    }




}
