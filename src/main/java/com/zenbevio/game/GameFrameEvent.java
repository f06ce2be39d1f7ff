/*
 * Relays the activity's back-key presses to one listener set by the game. A switch can mute
 * delivery without dropping the listener.
 */
package com.zenbevio.game;

public class GameFrameEvent
{
    public interface OnKeybackListener
    {
        void onKeybackDown();

        void onKeybackUp();
    }

    private static OnKeybackListener m_listener;
    /**
     * Starts enabled. While it is false, both key callbacks are ignored even when a listener is
     * set.
     */
    private static boolean m_enable = true;

    public static void SetOnKeyPressedListener(OnKeybackListener listener)
    {
        m_listener = listener;
    }

    public static void onKeybackDown()
    {
        if (m_enable && m_listener != null)
            m_listener.onKeybackDown();
    }

    public static void onKeybackUp()
    {
        if (m_enable && m_listener != null)
            m_listener.onKeybackUp();
    }

    public static void SetEnable(boolean enable)
    {
        m_enable = enable;
    }
}
