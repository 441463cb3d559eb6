/*
 * Converts between a millisecond count and a date string, using an optional time-zone field. The
 * lazy getters build the panel of three labelled fields and three buttons. Every button routes to
 * actionPerformed. Convert fills whichever field is missing through DateInMillis, and passes the
 * time-zone text along unchanged. Clean empties all fields, and Cancel disposes of the dialog. The
 * fields are always read through their getters, so each getter creates its widget on first use and
 * returns that same instance afterwards.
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
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MyDialogTimeInMillis extends JDialog implements ActionListener {

	private JPanel jPanel = null;
	private JLabel jlTimeInMillis = null;
	private JTextField jtTimeInMillis = null;
	private JLabel jlTimeZone = null;
	private JTextField jtTimeZone = null;
	private JLabel jTimeString = null;
	private JTextField jtTimeInString = null;
	private JButton jbConvert = null;
	private JButton jbClean = null;
	private JButton jbCancel = null;

	/**
	 * The layout is built and packed, then resized to a fixed 500x400 before being shown. With
	 * modal set to true, setVisible(true) blocks here until the dialog closes.
	 */
	public MyDialogTimeInMillis(Frame owner, boolean modal)
			throws HeadlessException {
		super(owner, modal);
		initialize();
		pack();
		setResizable(true);
		setSize(new Dimension(500, 400));
		setVisible(true);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setFont(new Font("Dialog", Font.BOLD, 12));
		this.setTitle("Time In Millis Converter");
		this.setContentPane(getJPanel());

	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// Built on the first call only. Row 0 holds the time zone, row 1 the millisecond value and
		// row 2 the date string, each as a right-aligned label in column 0 and a field spanning
		// columns 1-3 with weightx 1.0. Row 3 holds Convert, Clean and Cancel in columns 0, 2 and
		// 3.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.insets = new Insets(20, 25, 49, 31);
			gridBagConstraints41.fill = GridBagConstraints.BOTH;
			gridBagConstraints41.gridy = 3;
			gridBagConstraints41.ipadx = 13;
			gridBagConstraints41.ipady = 10;
			gridBagConstraints41.gridx = 3;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.fill = GridBagConstraints.BOTH;
			gridBagConstraints31.insets = new Insets(21, 15, 51, 18);
			gridBagConstraints31.gridy = 3;
			gridBagConstraints31.ipadx = 31;
			gridBagConstraints31.ipady = 7;
			gridBagConstraints31.gridx = 2;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.BOTH;
			gridBagConstraints21.insets = new Insets(23, 41, 50, 13);
			gridBagConstraints21.gridy = 3;
			gridBagConstraints21.ipadx = 19;
			gridBagConstraints21.ipady = 6;
			gridBagConstraints21.gridx = 0;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.gridwidth = 3;
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.gridy = 2;
			gridBagConstraints13.ipadx = 175;
			gridBagConstraints13.weightx = 1.0D;
			gridBagConstraints13.insets = new Insets(14, 2, 19, 91);
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.insets = new Insets(18, 47, 20, 1);
			gridBagConstraints12.gridy = 2;
			gridBagConstraints12.ipadx = 31;
			gridBagConstraints12.gridx = 0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.gridwidth = 3;
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.ipadx = 176;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.insets = new Insets(29, 1, 13, 91);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.insets = new Insets(28, 18, 13, 9);
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.ipadx = 75;
			gridBagConstraints1.ipady = 6;
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.gridwidth = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridwidth = 3;
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.ipadx = 176;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.insets = new Insets(14, 2, 14, 90);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.insets = new Insets(20, 43, 14, 0);
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.ipadx = 22;
			gridBagConstraints2.ipady = -1;
			gridBagConstraints2.gridx = 0;
			jTimeString = new JLabel();
			// The tooltip is the only place the dialog shows the user which date string format to
			// enter.
			jTimeString.setToolTipText("Format : YYYY/MM/DD:HH:mm:SS.SSS");
			jTimeString.setFont(new Font("Arial", Font.BOLD, 12));
			jTimeString.setHorizontalAlignment(SwingConstants.RIGHT);
			jTimeString.setText("String Date");
			jlTimeZone = new JLabel();
			// The tooltip says this field may be left empty, and its text is passed to
			// DateInMillis as typed, even when empty.
			jlTimeZone.setToolTipText("Format +dddd ( ex +0200 Summer hour). It can be not filled");
			jlTimeZone.setFont(new Font("Arial", Font.BOLD, 12));
			jlTimeZone.setHorizontalAlignment(SwingConstants.RIGHT);
			jlTimeZone.setText("TimeZone");
			jlTimeInMillis = new JLabel();
			jlTimeInMillis.setText("Time In Millis");
			jlTimeInMillis.setHorizontalAlignment(SwingConstants.RIGHT);
			jlTimeInMillis.setFont(new Font("Arial", Font.BOLD, 12));
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setFont(new Font("Arial", Font.BOLD, 12));
			jPanel.add(jlTimeInMillis, gridBagConstraints2);
			jPanel.add(getJtTimeInMillis(), gridBagConstraints4);
			jPanel.add(jlTimeZone, gridBagConstraints1);
			jPanel.add(getJtTimeZone(), gridBagConstraints11);
			jPanel.add(jTimeString, gridBagConstraints12);
			jPanel.add(getJtTimeInString(), gridBagConstraints13);
			jPanel.add(getJbConvert(), gridBagConstraints21);
			jPanel.add(getJbClean(), gridBagConstraints31);
			jPanel.add(getJbCancel(), gridBagConstraints41);
		}
		return jPanel;
	}

	/**
	 * This method initializes jtTimeInMillis
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtTimeInMillis() {
		// The font is reapplied on every call, including each read from actionPerformed, and not
		// only when the field is created.
		if (jtTimeInMillis == null) {
			jtTimeInMillis = new JTextField();
			jtTimeInMillis.setText("");
			jtTimeInMillis.setAutoscrolls(true);
		}
		jtTimeInMillis.setFont(new Font("Arial", Font.BOLD, 14));
		return jtTimeInMillis;
	}

	/**
	 * This method initializes jtTimeZone
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtTimeZone() {
		if (jtTimeZone == null) {
			jtTimeZone = new JTextField();
			jtTimeZone.setText("");
			jtTimeZone.setAutoscrolls(true);
		}
		jtTimeZone.setFont(new Font("Arial", Font.BOLD, 14));
		return jtTimeZone;
	}

	/**
	 * This method initializes jtTimeInString
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJtTimeInString() {
		if (jtTimeInString == null) {
			jtTimeInString = new JTextField();
			jtTimeInString.setText("");
			jtTimeInString.setAutoscrolls(true);
		}
		jtTimeInString.setFont(new Font("Arial", Font.BOLD, 14));
		return jtTimeInString;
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
	
	/**
	 * Dispatch is a chain of checks on the source: Convert, then Clean, then Cancel. A JButton
	 * that is none of these does nothing.
	 */
	public void actionPerformed(ActionEvent actionevent) 
	{
		if(actionevent.getSource() instanceof JButton){
		   if( actionevent.getSource() == jbConvert )
		   {
			   String  timeZone       = this.getJtTimeZone().getText();
			   String  timeInMillis   = this.getJtTimeInMillis().getText();
			   String  timeInString   = this.getJtTimeInString().getText();
			   
			   // A non-empty millisecond field takes precedence. With both fields filled, the date
			   // string is overwritten from the millisecond value and the typed string is ignored.
			   // Only an empty millisecond field lets a typed date string be converted back.
			   if( timeInMillis.length() > 0 ) {
				    String newTimeInString = new DateInMillis().numberToDate(timeInMillis, timeZone);
					this.getJtTimeInString().setText(newTimeInString);
					this.repaint();
			   } else {
				   // This branch is reached only when the millisecond field is empty. The date
				   // string is converted to a number, and the string field is left as typed.
				   if( timeInString.length() > 0 ) {
					    String newTimeInMillis = new DateInMillis().dateToNumber(timeInString, timeZone); 
						this.getJtTimeInMillis().setText(newTimeInMillis);
						this.repaint();
				   } else {
						// With both fields empty, the current time is used. For example, pressing
						// Convert on a blank form fills the millisecond field with the current
						// epoch count and the date field with its conversion under the typed time
						// zone.
						Calendar actualDate = Calendar.getInstance();
						actualDate.setTimeZone(TimeZone.getDefault());
				        // getTimeInMillis counts from the epoch in UTC, so the setTimeZone call
				        // above does not change this number. Only the string conversion applies a
				        // time zone.
				        String newTimeInMillis = Long.toString(actualDate.getTimeInMillis());
					    String newTimeInString = new DateInMillis().numberToDate(newTimeInMillis, timeZone);
						this.getJtTimeInMillis().setText(newTimeInMillis);
						this.getJtTimeInString().setText(newTimeInString);
						this.repaint();
				   }
			   }
		   } else {
			   if( actionevent.getSource() == jbClean ) 
			   {
				   // Empties all three inputs, so the next Convert falls through to the
				   // current-time case unless a field is filled again.
				   this.getJtTimeZone().setText("");
				   this.getJtTimeInString().setText("");
				   this.getJtTimeInMillis().setText("");
				   this.repaint();
			   } else {
				   // Closes this dialog and releases its window resources. The calling code in the
				   // constructor resumes if the dialog was modal.
				   if( actionevent.getSource() == jbCancel )
				   {
					   this.dispose();
				   }
			   }
		  }
		}
	}

}
