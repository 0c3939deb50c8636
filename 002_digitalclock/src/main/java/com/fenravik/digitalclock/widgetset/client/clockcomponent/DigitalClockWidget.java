/*
 * HTML widget that shows an epoch millisecond time as a day.month.year date and an hours:minutes
 * time, in two styled spans. It also runs an optional callback when it is detached.
 */
package com.fenravik.digitalclock.widgetset.client.clockcomponent;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.HTML;

import java.io.Serializable;
import java.util.Date;

public class DigitalClockWidget extends HTML {

	private final static String CLASSNAME = "clockcomponent";
	private final DateTimeFormat dateFormat = DateTimeFormat.getFormat("dd.MM.yyyy");
	private final DateTimeFormat timeFormat = DateTimeFormat.getFormat("HH:mm");

	private DetachHandler detachHandler;
	
	public DigitalClockWidget() {
		setStyleName(CLASSNAME);
	}

	/**
	 * Each call replaces the whole HTML content, so only the most recently passed time stays on
	 * screen.
	 */
	public void display(long time) {
		Date date = new Date(time);
		setHTML("<span style=\"color:black; font-size:11pt;\">"
				+dateFormat.format(date)+ "</span>"
				+"&nbsp; <span style=\"color:black; font-weight:bold; font-size:16pt; color:#474747;\">"
				+ timeFormat.format(date) + "</span>");

	}
	
	public DetachHandler getDetachHandler(){
		return detachHandler;
	}
	
	public void setDetachHandler(DetachHandler detachHandler){
		this.detachHandler=detachHandler;
	}
	
	@Override
	protected void onDetach(){
		super.onDetach();
		// The handler is optional; with none set, detaching does only the default work.
		if(detachHandler!=null){
			detachHandler.call();
		}
	}
	
	public interface DetachHandler extends Serializable{
		public void call();
	}
}
