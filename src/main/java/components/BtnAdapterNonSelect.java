/*
 * Makes the hover highlight behave as a toggle indicator: on leaving, or on releasing outside the
 * button, a selected toggle button gets the selection colour and any other component gets the main
 * colour.
 */
package components;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

import sip.client.GlobalVars;

/**
 * Подсветка кнопки-переключателя: нажатая кнопка остается подсвеченной
 */
public class BtnAdapterNonSelect extends BtnMouseAdapter {

    @Override
    public void mouseExited(MouseEvent evt) {
        paint(evt);
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        // Мышь над кнопкой - подсветка наведения, иначе по состоянию кнопки
        if (evt.getComponent().contains(evt.getPoint())) {
            mouseEntered(evt);
        } else {
            paint(evt);
        }
    }

    /**
     * Components that are not buttons count as unselected.
     */
    private void paint(MouseEvent evt) {
        boolean sel = evt.getComponent() instanceof AbstractButton && ((AbstractButton) evt.getComponent()).isSelected();
        evt.getComponent().setBackground(sel ? GlobalVars.selectColor : GlobalVars.mainColor);
    }
}
