package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the handset maker's full-screen canvas, which no package registry serves. It is a
 * plain MIDP 2.0 Canvas switched to full-screen mode, so the soft keys reach keyPressed as key
 * codes -6 and -7 instead of being taken for commands.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
