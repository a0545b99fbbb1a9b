/*
 * Hover highlight: entering paints the selection colour unless the component is disabled, and
 * leaving always paints the main colour, even on disabled components.
 */
package components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import sip.client.GlobalVars;

/**
 * Подсветка кнопки при наведении мыши
 */
public class BtnMouseAdapter extends MouseAdapter {

    @Override
    public void mouseEntered(MouseEvent evt) {
        if (evt.getComponent().isEnabled()) {
            evt.getComponent().setBackground(GlobalVars.selectColor);
        }
    }

    @Override
    public void mouseExited(MouseEvent evt) {
        evt.getComponent().setBackground(GlobalVars.mainColor);
    }
}
