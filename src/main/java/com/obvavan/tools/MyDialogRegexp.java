/*
 * Builds a dialog for trying a regular expression against a block of text. The user types the text
 * and the expression, and OK hands both to TestRegexp, whose getResultGroups() output fills the
 * results area. The lazy getters create each widget once and store it in a field. getJContentPane
 * must run before any button is pressed, because actionPerformed reads those fields directly
 * rather than through the getters. The constructor does this through initialize(). Clear empties
 * all three inputs, and Cancel disposes of the dialog.
 */
package com.obvavan.tools;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MyDialogRegexp extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel testingRegexp = null;
	private JLabel jlRext = null;
	/**
	 * Holds the text to parse; it sits inside jspContentPane1, not jspContentPane.
	 */
	private JTextArea jTextArea = null;
	private JLabel jlRegexp = null;
	private JTextField jTextField = null;
	private JLabel jlGroup = null;
	/**
	 * Holds the grouping results; it sits inside jspContentPane.
	 */
	private JTextArea jTextArea1 = null;
	private JButton okButton = null;
	private JButton clearButton = null;
	private JButton cancelButton = null;
	private JScrollPane jspContentPane,jspContentPane1;
	/**
	 * pack() sizes the dialog to its preferred layout, then setSize overrides that with a fixed
	 * 800x600. Because setVisible(true) comes last, a modal dialog blocks this constructor until
	 * the dialog is closed.
	 */
	public MyDialogRegexp(Frame parent, boolean modal)
	{
	super(parent, modal);
	this.initialize();
	this.pack();
	this.setResizable(true);
	this.setSize(new Dimension(800, 600));
	this.setVisible(true);
	}   	

	private void initialize()
	{
	this.setTitle("Testing Regexp");
	this.setContentPane(getJContentPane());

	}

	/**
	 * Builds the panel only on the first call; later calls return the cached panel. The GridBag
	 * grid has five rows: the title in column 1, then label/field pairs for text, regexp and
	 * results, with each field spanning columns 1-2. The three buttons sit in row 4, in columns 0
	 * to 2.
	 */
	private JPanel getJContentPane() 
	{
	if(jContentPane == null)
	{
	GridBagConstraints cancelConstraints = new GridBagConstraints();
	cancelConstraints.insets = new Insets(0, 0, 0, 0);
	cancelConstraints.gridy = 4;
	cancelConstraints.ipadx = 0;
	cancelConstraints.gridx = 2;
	GridBagConstraints clearConstraints = new GridBagConstraints();
	clearConstraints.insets = new Insets(0, 0, 0, 0);
	clearConstraints.gridy = 4;
	clearConstraints.ipadx = 0;
	clearConstraints.ipady = 0;
	clearConstraints.gridx = 1;
	GridBagConstraints okConstraints = new GridBagConstraints();
	okConstraints.gridy = 4;
	okConstraints.gridx = 0;
	// The results pane and the input pane both use weighty 1.0, so extra height is split between
	// them while the regexp field keeps its height. Both panes and the field use weightx 1.0 to
	// take the spare width.
	GridBagConstraints jspContentPaneConstraints = new GridBagConstraints();
	jspContentPaneConstraints.fill = GridBagConstraints.BOTH;
	jspContentPaneConstraints.gridwidth = 2;
	jspContentPaneConstraints.gridx = 1;
	jspContentPaneConstraints.gridy = 3;
	jspContentPaneConstraints.ipadx = 251;
	jspContentPaneConstraints.ipady = 19;
	jspContentPaneConstraints.weightx = 1.0;
	jspContentPaneConstraints.weighty = 1.0;
	jspContentPaneConstraints.insets = new Insets(16, 8, 6, 16);
	GridBagConstraints jlGroupConstraints = new GridBagConstraints();
	jlGroupConstraints.insets = new Insets(14, 10, 34, 13);
	jlGroupConstraints.fill = GridBagConstraints.BOTH;
	jlGroupConstraints.gridy = 3;
	jlGroupConstraints.ipadx = 10;
	jlGroupConstraints.ipady = -3;
	jlGroupConstraints.gridx = 0;
	GridBagConstraints jTextFieldConstraints = new GridBagConstraints();
	jTextFieldConstraints.fill = GridBagConstraints.BOTH;
	jTextFieldConstraints.gridwidth = 2;
	jTextFieldConstraints.gridx = 1;
	jTextFieldConstraints.gridy = 2;
	jTextFieldConstraints.ipadx = 249;
	jTextFieldConstraints.ipady = -1;
	jTextFieldConstraints.weightx = 1.0;
	jTextFieldConstraints.insets = new Insets(9, 4, 14, 16);
	GridBagConstraints jlRegexpConstraints = new GridBagConstraints();
	jlRegexpConstraints.fill = GridBagConstraints.BOTH;
	jlRegexpConstraints.insets = new Insets(16, 8, 16, 14);
	jlRegexpConstraints.gridy = 2;
	jlRegexpConstraints.ipadx = 43;
	jlRegexpConstraints.ipady = -4;
	jlRegexpConstraints.gridx = 0;
	GridBagConstraints jspContentPane1Constraints = new GridBagConstraints();
	jspContentPane1Constraints.fill = GridBagConstraints.BOTH;
	jspContentPane1Constraints.gridwidth = 2;
	jspContentPane1Constraints.gridx = 1;
	jspContentPane1Constraints.gridy = 1;
	jspContentPane1Constraints.ipadx = 258;
	jspContentPane1Constraints.ipady = 10;
	jspContentPane1Constraints.weightx = 1.0;
	jspContentPane1Constraints.weighty = 1.0;
	jspContentPane1Constraints.insets = new Insets(2, 4, 9, 13);
	GridBagConstraints jlRextConstraints = new GridBagConstraints();
	jlRextConstraints.fill = GridBagConstraints.BOTH;
	jlRextConstraints.insets = new Insets(5, 7, 22, 17);
	jlRextConstraints.gridy = 1;
	jlRextConstraints.ipadx = 13;
	jlRextConstraints.ipady = -2;
	jlRextConstraints.gridx = 0;
	GridBagConstraints testingRegexpConstraints = new GridBagConstraints();
	testingRegexpConstraints.fill = GridBagConstraints.BOTH;
	testingRegexpConstraints.insets = new Insets(7, 3, 2, 13);
	testingRegexpConstraints.gridy = 0;
	testingRegexpConstraints.ipadx = 23;
	testingRegexpConstraints.ipady = 1;
	testingRegexpConstraints.gridx = 1;
	testingRegexpConstraints.anchor = GridBagConstraints.CENTER;
	jlGroup = new JLabel();
	jlGroup.setText("Grouping results");
	jlGroup.setFont(new Font("Arial", Font.BOLD, 12));
	jlRegexp = new JLabel();
	jlRegexp.setText("Regexp");
	jlRegexp.setFont(new Font("Arial", Font.BOLD, 12));
	jlRext = new JLabel();
	jlRext.setText("Text to Parse");
	jlRext.setFont(new Font("Arial", Font.BOLD, 12));
	testingRegexp = new JLabel();
	testingRegexp.setFont(new Font("Arial", Font.BOLD, 14));
	testingRegexp.setText("Testing Regexp");
	// Each getter call below creates its widget and stores it in its field. That is what makes the
	// fields non-null for actionPerformed.
	jContentPane = new JPanel();
	jContentPane.setLayout(new GridBagLayout());
	jContentPane.add(testingRegexp, testingRegexpConstraints);
	jContentPane.add(jlRext, jlRextConstraints);
	jContentPane.add(getJspContentPane1(), jspContentPane1Constraints);
	jContentPane.add(jlRegexp, jlRegexpConstraints);
	jContentPane.add(getJTextField(), jTextFieldConstraints);
	jContentPane.add(jlGroup, jlGroupConstraints);
	jContentPane.add(getJspContentPane(), jspContentPaneConstraints);
	jContentPane.add(getOkButton(), okConstraints);
	jContentPane.add(getClearButton(), clearConstraints);
	jContentPane.add(getCancelButton(), cancelConstraints);
	}
	return jContentPane;
	}

	/**
	 * The font is reapplied on every call, not only when the area is created.
	 */
	private JTextArea getJTextArea() 
	{
	if(jTextArea == null)
	{
	jTextArea = new JTextArea();
	}
	jTextArea.setFont(new Font("Arial", Font.BOLD, 14));
	return jTextArea;
	}

	private JTextField getJTextField() 
	{
	if(jTextField == null)
	{
	jTextField = new JTextField();
	jTextField.setAutoscrolls(true);
	}
	jTextField.setFont(new Font("Arial", Font.BOLD, 14));
	return jTextField;
	}

	private JTextArea getJTextArea1() 
	{
	if(jTextArea1 == null)
	{
	jTextArea1 = new JTextArea();
	}
	jTextArea1.setFont(new Font("Arial", Font.BOLD, 14));
	return jTextArea1;
	}

	private JButton getOkButton() 
	{
	if(okButton == null)
	{
	okButton = new JButton();
	okButton.setText("OK");
	okButton.addActionListener(this);
	}
	return okButton;
	}

	private JButton getClearButton() 
	{
	if(clearButton == null)
	{
	clearButton = new JButton();
	clearButton.setText("Clear");
	clearButton.addActionListener(this);
	}
	return clearButton;
	}

	private JButton getCancelButton() 
	{
	if(cancelButton == null)
	{
	cancelButton = new JButton();
	cancelButton.setText("Cancel");
	cancelButton.addActionListener(this);
	}
	return cancelButton;
	}

	/**
	 * The three checks are independent ifs, but only one can match, since the source is a single
	 * button.
	 */
	public void actionPerformed(ActionEvent actionevent) 
	{
		if(actionevent.getSource() instanceof JButton){
			JButton source = (JButton)actionevent.getSource();
			if( source == cancelButton ){
				dispose();
			}
			if( source == clearButton ){
				// Empties the input text, the results and the regexp. jTextArea1 is the results
				// area.
				jTextArea.setText("");
				jTextArea1.setText("");
				jTextField.setText("");
			}
			if( source == okButton ) {
				// Builds a new TestRegexp from the text to parse and the expression on every
				// click, and replaces the results area content with its groups.
				jTextArea1.setText(new TestRegexp(jTextArea.getText(), jTextField.getText()).getResultGroups());
			}
		}
	}

	/**
	 * Wraps the results area with explicit vertical and horizontal scroll bars. It is created once
	 * and reused on later calls.
	 */
	public JScrollPane getJspContentPane(){
		if( jspContentPane == null ) {
			jspContentPane = new JScrollPane(this.getJTextArea1());
			jspContentPane.setAutoscrolls(true);
			jspContentPane.setVerticalScrollBar(new JScrollBar());
			jspContentPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		}
		return jspContentPane;
	}

	/**
	 * Wraps the text-to-parse area the same way. The 1 suffix here pairs with the input area, not
	 * with jTextArea1.
	 */
	public JScrollPane getJspContentPane1(){
		if( jspContentPane1 == null ) {
			jspContentPane1 = new JScrollPane(this.getJTextArea());
			jspContentPane1.setAutoscrolls(true);
			jspContentPane1.setVerticalScrollBar(new JScrollBar());
			jspContentPane1.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		}
		return jspContentPane1;
	}

}
