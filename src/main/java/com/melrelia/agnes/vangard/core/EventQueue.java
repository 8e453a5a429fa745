/*
 * Collects renderer UI events for two consumers, the user interface and the player sprite, by
 * appending each incoming event to two separate lists. Each getter hands over its current list and
 * swaps in a fresh one, so each consumer gets every event since its own last call, independently
 * of the other.
 */
package com.melrelia.agnes.vangard.core;

import java.util.ArrayList;
import java.util.List;

public class EventQueue implements Renderer.EventListener {

    public static String PRESSED = "PRESSED";

    public static String TYPED = "TYPED";

    public static String RELEASED = "RELEASED";
    private List<Renderer.UiEvent> queue = new ArrayList<Renderer.UiEvent>();
    private List<Renderer.UiEvent> playerSpriteQueue = new ArrayList<Renderer.UiEvent>();

    @Override
    public void onEvent(Renderer.UiEvent event) {
        queue.add(event);
        playerSpriteQueue.add(event);
    }

    public List<Renderer.UiEvent> getPlayerSpriteQueue() {
        List<Renderer.UiEvent> result = playerSpriteQueue;
        playerSpriteQueue = new ArrayList<Renderer.UiEvent>();
        return result;
    }

    public List<Renderer.UiEvent> getUserInterfaceQueue() {
        List<Renderer.UiEvent> result = queue;
        queue = new ArrayList<Renderer.UiEvent>();
        return result;
    }
}
