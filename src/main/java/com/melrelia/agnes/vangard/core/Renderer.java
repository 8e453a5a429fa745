package com.melrelia.agnes.vangard.core;

import com.melrelia.agnes.vangard.critters.Entity;
import com.melrelia.agnes.vangard.critters.model.Models;
import com.melrelia.agnes.vangard.gui.UserInterface;

/**
 * Drawing and input surface the game loop talks to; listeners added here receive UiEvents.
 */
public interface Renderer {

	int[] getMouseCoords();

	double getRenderDuration();

	void render(Entity entity, UserInterface ui, double frameTime);

	int getWidth();

	int getHeight();

	void addListener(EventListener listener);

	void init();

	/**
	 * Supplies the callback CritterCreator uses to draw simple icons.
	 */
	Models.SimpleIcon.DrawCallback getSimpleIconDrawCallback();

	/**a ui event, mouse and keyboard*/
	public static class UiEvent {
		public final String eventType;
		/**
		 * Despite its name this holds any Object value, passed unchanged.
		 */
		public final Object eventString;
		public UiEvent(String eventType, Object eventString)  {
			this.eventType = eventType;
			this.eventString = eventString;
		}
	}

	/**a mouse UiEvent*/
	public static class MouseUiEvent extends UiEvent {
		/**
		 * Carries both the screen pixel position and the matching world position of the mouse.
		 */
		public final int screenX;
		public final int screenY;
		public final double worldX;
		public final double worldY;
		public MouseUiEvent(String eventType, Object value, int screenX, int screenY, double worldX, double worldY)  {
			super(eventType, value);
			this.screenX = screenX;
			this.screenY = screenY;
			this.worldX = worldX;
			this.worldY = worldY;
		}
	}

	/**The game logic needs to listen to user events.  
	 * Listeners implement this interface and register with the render using addListener()*/
	interface EventListener {
		void onEvent(UiEvent event);
	}
}
