/*
 * Turns AWT key and mouse callbacks into Renderer events passed to one listener. Typed, pressed
 * and released keys are forwarded, naming arrow keys and otherwise sending the key character; of
 * the mouse callbacks only clicks are forwarded, as PRESSED events at the click position.
 */
package com.melrelia.agnes.vangard.java2d;

import com.melrelia.agnes.vangard.core.EventQueue;
import com.melrelia.agnes.vangard.core.Renderer;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class TwoDEventListener implements KeyListener, MouseListener {

    private Renderer.EventListener listener;

    public TwoDEventListener(Renderer.EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        queue(e, EventQueue.TYPED);
    }

    private void queue(KeyEvent event, String eventType) {
        listener.onEvent(new Renderer.UiEvent(eventType, getArrowKey(event)));
    }

    private void queue(MouseEvent event, String eventType) {
        // The position is relative to the component that received the click.
        listener.onEvent(new Renderer.MouseUiEvent(eventType, null, event.getX(), event.getY(), 0, 0));
    }

    @Override
    public void keyPressed(KeyEvent e) {
        queue(e, EventQueue.PRESSED);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        queue(e, EventQueue.RELEASED);
    }

    /**
     * AWT typed events carry no key code, so arrows are named only for pressed and released
     * events, and typed events send the character.
     */
    private String getArrowKey(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            return "right";
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            return "left";
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            return "up";
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            return "down";
        } else {
            return e.getKeyChar() + "";
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Clicks use the same PRESSED type as key presses.
        queue(e, EventQueue.PRESSED);
    }

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}
}
