/*
 * Shows a dialog with a decimal field, a hexadecimal field and Convert, Clean and Cancel buttons,
 * converting between the two fields through HexaToAndFromDec. The constructor builds the content
 * through lazy getters and then shows the dialog. A single actionPerformed serves all three
 * buttons and tells them apart by comparing the event source with the stored button fields.
 */
package com.obvavan.tools;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MyDialogDecToAndFromHex extends JDialog implements ActionListener  {

	/**
	 * Components stay null until their getter first creates them; the getters are the only place
	 * they are built.
	 */
	private JPanel jPanel = null;
	private JLabel jlDecString = null;
	private JTextField jtDecString = null;
	private JLabel jlHexString = null;
	private JTextField jtHexString = null;
	private JButton jbConvert = null;
	private JButton jbClean = null;
	private JButton jbCancel = null;

	/**
	 * Creates the dialog and shows it
	 */
	public MyDialogDecToAndFromHex(Frame owner, boolean modal)
			throws HeadlessException {
		// With modal true, the setVisible call below blocks until the dialog is disposed, so the
		// constructor returns only after the user closes it.
		super(owner, modal);

		initialize();

		// The fixed 500 by 400 size set after pack replaces the packed size.
		this.pack();
        this.setResizable(true);
        this.setSize(new Dimension(500, 400));
        this.setVisible(true);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setFont(new Font("Dialog", Font.BOLD, 12));
		this.setTitle("Decimal to and from hexdecimal converter");
		this.setContentPane(getJPanel());

	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// The panel is built once; later calls return the same panel.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 3;
			gridBagConstraints6.gridy = 3;
			gridBagConstraints6.ipadx = 13;
			gridBagConstraints6.ipady = 10;
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.insets = new Insets(20, 25, 49, 31);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.ipadx = 31;
			gridBagConstraints5.ipady = 7;
			gridBagConstraints5.anchor = GridBagConstraints.CENTER;
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.insets = new Insets(21, 15, 51, 18);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 3;
			gridBagConstraints4.ipadx = 19;
			gridBagConstraints4.ipady = 6;
			gridBagConstraints4.anchor = GridBagConstraints.CENTER;
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.insets = new Insets(23, 41, 50, 13);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.ipadx = 175;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.insets = new Insets(14, 2, 19, 91);
			gridBagConstraints3.gridwidth = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 2;
			gridBagConstraints2.ipadx = 31;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.insets = new Insets(18, 47, 20, 1);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.ipadx = 176;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.insets = new Insets(29, 1, 13, 91);
			gridBagConstraints1.gridwidth = 3;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.ipadx = 75;
			gridBagConstraints.ipady = 6;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.insets = new Insets(28,18,13, 9);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.gridy = 1;
			gridBagConstraints7.ipadx = 176;
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.insets = new Insets(14,2,14, 90);
			gridBagConstraints7.gridwidth = 3;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 1;
			gridBagConstraints8.ipadx = 22;
			gridBagConstraints8.ipady = -1;
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.insets = new Insets(20, 43, 14, 0);
			jlHexString = new JLabel();
			jlHexString.setFont(new Font("Arial", Font.BOLD, 12));
			jlHexString.setHorizontalAlignment(SwingConstants.RIGHT);
			jlHexString.setText("Hexadecimal number");
			jlDecString = new JLabel();
			jlDecString.setText("Decimal number");
			jlDecString.setHorizontalAlignment(SwingConstants.RIGHT);
			jlDecString.setFont(new Font("Arial", Font.BOLD, 12));
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setFont(new Font("Arial", Font.BOLD, 12));
			// Decimal label and field sit on grid row 1, hex label and field on row 2, and the
			// three buttons on row 3 in columns 0, 2 and 3. Each field spans three columns and has
			// weightx 1, so it takes the extra width when the dialog is resized.
			jPanel.add(jlDecString, gridBagConstraints8);
			jPanel.add(getJtDecString(), gridBagConstraints7);
			jPanel.add(jlHexString, gridBagConstraints2);
			jPanel.add(getJtHexString(), gridBagConstraints3);
			jPanel.add(getJbConvert(), gridBagConstraints4);
			jPanel.add(getJbClean(), gridBagConstraints5);
			jPanel.add(getJbCancel(), gridBagConstraints6);
		}
		return jPanel;
	}

	/**
	 * This method initializes jtDecString	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJtDecString() {
		if (jtDecString == null) {
			jtDecString = new JTextField();
			jtDecString.setText("");
			jtDecString.setAutoscrolls(true);
		}
		// The font is reapplied on every call, not only when the field is created.
		jtDecString.setFont(new Font("Arial", Font.BOLD, 14));
		return jtDecString;
	}

	/**
	 * This method initializes jtHexString	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJtHexString() {
		if (jtHexString == null) {
			jtHexString = new JTextField();
			jtHexString.setText("");
			jtHexString.setAutoscrolls(true);
		}
		jtHexString.setFont(new Font("Arial", Font.BOLD, 14));
		return jtHexString;
	}

	/**
	 * This method initializes jbConvert	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJbConvert() {
		if (jbConvert == null) {
			jbConvert = new JButton();
			jbConvert.setText("Convert");
			// Every button registers this dialog as its listener, so actionPerformed must check
			// which button fired.
			jbConvert.addActionListener(this);
		}
		return jbConvert;
	}

	/**
	 * This method initializes jbClean	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJbClean() {
		if (jbClean == null) {
			jbClean = new JButton();
			jbClean.setText("Clean");
			jbClean.addActionListener(this);
		}
		return jbClean;
	}

	/**
	 * This method initializes jbCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJbCancel() {
		if (jbCancel == null) {
			jbCancel = new JButton();
			jbCancel.setText("Cancel");
			jbCancel.addActionListener(this);
		}
		return jbCancel;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent pActionEvent) {
		// The source is compared by identity with the fields, so this relies on the getters having
		// created each button exactly once.
		if (pActionEvent.getSource() instanceof JButton) {
			if (pActionEvent.getSource() == jbConvert) {
				String output = "";
				String hexString = getJtHexString().getText();
				String decString = getJtDecString().getText();
				// When both fields hold text, the hex field wins and overwrites the decimal one:
				// hex "ff" with decimal "1" leaves decimal "255". Input is not trimmed, so " ff"
				// throws NumberFormatException from this listener and the fields keep their old
				// text.
				if (hexString.length()>0) {
					HexaToAndFromDec htfd = new HexaToAndFromDec();
					output = htfd.hexToDec(hexString);
					getJtDecString().setText(output);
					this.repaint();
				}
				else {
					if (decString.length()>0) {
						HexaToAndFromDec htfd = new HexaToAndFromDec();
						// Decimal "255" gives "ff"; decimal "-1" gives sixteen "f" digits, the
						// two's-complement form of the long.
						output = htfd.decToHex(decString);
						getJtHexString().setText(output);
						this.repaint();
					}
					else {
						// Reached only when both fields are empty; nothing is converted.
						JOptionPane.showMessageDialog(null, "At least a JTextField must be filled");
					}
				}
			}
			else{
				if (pActionEvent.getSource() == jbClean) {
					// Clearing both fields means the next Convert shows the message until one
					// field is filled again.
					getJtDecString().setText("");
					getJtHexString().setText("");
					this.repaint();
				}
				else{
					if (pActionEvent.getSource() == jbCancel) {
						// Disposing closes the dialog and ends the blocking setVisible call made
						// in a modal constructor.
						this.dispose();
					}
				}
				
			}

		}
	}

}
