/*
 * Connects the MIDlet lifecycle to the game. The first startApp builds the canvas and engine, lets
 * the subclass set up the game, and shows the canvas. Later calls only resume the canvas, while
 * pause hides it and destroy tears down sound and engine.
 */
package com.jalvito.common;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.GameCanvasBase;
import unnamed.GameEngine;
import unnamed.ScriptPlayer;

public abstract class CommonMIDlet extends MIDlet {
    private GameCanvasBase canvas;
    public GameEngine engine;

    public void startApp() {
        // A null canvas marks the first start; startApp runs again after every pause, so
        // construction happens only once.
        if (this.canvas == null) {
            this.canvas = new MainCanvas(this);
            this.engine = new GameEngine(this.canvas);
            // initGame runs after the engine exists, because subclasses use the engine field.
            this.initGame();
            Display.getDisplay(this).setCurrent(this.canvas);
        } else {
            this.canvas.showNotify();
        }

    }

    public void destroyApp(boolean unconditional) {
        this.canvas.dispatchState(3);
        ScriptPlayer.getInstance().destroy();
        GameEngine.destroy();
        this.engine = null;
    }

    public void pauseApp() {
        this.canvas.hideNotify();
    }

    public abstract void initGame();
}
