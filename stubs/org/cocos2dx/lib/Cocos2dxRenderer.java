// Stand-in for cocos2d-x's Cocos2dxRenderer (the game engine's renderer): the app only holds one; it draws nothing.
package org.cocos2dx.lib;

/**
 * Empty; the engine's class implements GLSurfaceView.Renderer.
 */
public class Cocos2dxRenderer {
}
