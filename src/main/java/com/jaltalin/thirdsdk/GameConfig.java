/*
 * A process-wide GameConfig; loadConfigXML must run before ExtData is read, or ExtData is null.
 */
package com.jaltalin.thirdsdk;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The game's configuration, read from the asset config.xml by loadConfigXML.
 */
public class GameConfig {

	private static GameConfig instance = null;

	public SCSdkConfig scSdkConfig = new SCSdkConfig();

	public static class SCSdkConfig {
		/** JSON with the platform SDK's appId, appKey and server url. */
		public String ExtData;
	}

	public static GameConfig sharedInstance() {
		if (instance == null) instance = new GameConfig();
		return instance;
	}

	public void loadConfigXML(InputStream inputStream) throws Exception {
		// Takes the trimmed text of the first ExtData element anywhere in the document; with none,
		// item(0) is null and a NullPointerException is thrown.
		scSdkConfig.ExtData = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)
				.getElementsByTagName("ExtData").item(0).getTextContent().trim();
	}
}
