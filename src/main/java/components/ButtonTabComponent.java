/*
 * Builds the header of a conference tab: a label that reads its title and font from the tabbed
 * pane on every paint, plus a small close button for any conference except the default one.
 * Pressing close looks up this component's current tab index, hangs up the conference through the
 * FreeSWITCH command helper and removes the tab. The index is looked up on each press because tabs
 * shift when others are removed.
 */
package components;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.tordelio.esl.client.fs.FS_commands;

import sip.client.Conference;
import sip.client.GlobalVars;
import sip.client.Header;

/**
 * Заголовок вкладки конференции с кнопкой закрытия
 */
public class ButtonTabComponent extends JPanel {

    private final JTabbedPane pane;
    private final Conference conf;

    public ButtonTabComponent(final JTabbedPane pane, final Conference C) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.pane = pane;
        conf = C;
        setOpaque(false);
        // Текст и шрифт берутся у вкладки, поэтому переименование через setTitleAt видно сразу
        JLabel label = new JLabel() {
            @Override
            public String getText() {
                int i = pane.indexOfTabComponent(ButtonTabComponent.this);
                // While the header is not yet attached to a tab (index -1), the label shows an
                // empty string instead of failing.
                return i != -1 ? pane.getTitleAt(i) : "";
            }

            @Override
            public Font getFont() {
                return pane.getFont();
            }
        };
        add(label);
        // Conferences are equal by name, so any conference named like the default one gets no
        // close button.
        if (!C.equals(Header.DEF_CONF)) { // Диспетчерская не закрывается
            label.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 5));
            JButton CloseBtn = new JButton(new javax.swing.ImageIcon(getClass().getResource(Header.ICON_PATH + "call_off_red.png")));
            CloseBtn.setToolTipText("Закрыть вкладку");
            CloseBtn.setBackground(GlobalVars.mainColor);
            CloseBtn.setBorderPainted(false);
            CloseBtn.setContentAreaFilled(false);
            CloseBtn.setFocusable(false);
            CloseBtn.setOpaque(true);
            CloseBtn.setPreferredSize(new Dimension(18, 18));
            CloseBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    CloseBtnActionPerformed(evt);
                }
            });
            CloseBtn.addMouseListener(new BtnMouseAdapter());
            add(CloseBtn);
        }
    }

    private void CloseBtnActionPerformed(java.awt.event.ActionEvent evt) {
        int i = pane.indexOfTabComponent(this);
        // If the tab is already gone, the conference is not hung up.
        if (i != -1) {
            FS_commands.hungup_conf(conf);
            pane.remove(i);
        }
    }

    // Размер без кэша: после переименования вкладки заголовок помещается целиком
    @Override
    public Dimension getPreferredSize() {
        return getLayout().preferredLayoutSize(this);
    }
}
