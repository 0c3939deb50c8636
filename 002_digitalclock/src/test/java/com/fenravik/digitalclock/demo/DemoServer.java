/*
 * Runs the add-on demo: an embedded Jetty server on port demo.port, 8084 by default, serving one
 * Vaadin UI that shows a label above a DigitalClock.
 */
package com.fenravik.digitalclock.demo;

import com.fenravik.digitalclock.DigitalClock;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Example page of the add-on: {@code mvn -B -pl 002_digitalclock -Pdemo verify}, then http://localhost:8084/
 * (port: -Ddemo.port=NNNN).
 */
public class DemoServer {

	@Theme("valo")
	@Widgetset("com.fenravik.digitalclock.widgetset.DigitalClockWidgetset")
	public static class DemoUI extends UI {

		@Override
		protected void init(VaadinRequest request) {
			setContent(new VerticalLayout(new Label("DigitalClock"), new DigitalClock()));
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(Integer.getInteger("demo.port", 8084));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = new ServletHolder(new VaadinServlet());
		// VaadinServlet takes the UI class to create from the UI init parameter.
		holder.setInitParameter("UI", DemoUI.class.getName());
		// Vaadin's push and long-running requests need the servlet to support async.
		holder.setAsyncSupported(true);
		context.addServlet(holder, "/*");
		server.setHandler(context);
		server.start();
		// join blocks main until the server stops, which keeps the process alive.
		server.join();
	}
}
