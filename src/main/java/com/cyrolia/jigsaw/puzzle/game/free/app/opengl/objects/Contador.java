/*
 * Holds no state; its constructor and draw method do nothing.
 */
package com.cyrolia.jigsaw.puzzle.game.free.app.opengl.objects;

class Contador {
    public Contador(){}

    public void draw(){
    }
}
