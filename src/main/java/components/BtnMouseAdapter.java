package components;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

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

    /**
     * Кнопка диалога в общем виде программы
     */
    public static JButton initButton(String text, ActionListener l) {
        JButton b = new JButton(text);
        b.setBackground(GlobalVars.mainColor);
        b.setBorderPainted(false);
        b.setContentAreaFilled(false);
        b.setOpaque(true);
        b.addActionListener(l);
        b.addMouseListener(new BtnMouseAdapter());
        return b;
    }
}
