/*
 * Finds a registered javax.script engine with an AppleScript name, runs a script loaded from a
 * bundled text resource, and splits the result into CPU name and total physical memory. If there
 * is no engine, no script or a null result, the placeholder pair "0","0" is returned. A script
 * failure is reported through Benchmark.handleError and also yields that pair.
 */
package com.melrelia.agnes.benchmark.systeminfo;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;

import java.util.LinkedList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Gathers system info for a Mac.
 *
 */
public class MacSystemInfo {

    public static void main(String [] args) {
    	for(String info : getInfos()){
    		System.out.println(info);
    	}	 
    }
    
    /**
     * Gets the CPU name, and total physical memory.
     * 
     * @return The CPU name, and the total physical memory.
     */
    public static String[] getInfos() {
    	// This is the placeholder result. SystemInformation parses the second element with
    	// Long.parseLong, so it must stay numeric.
    	final String[] infos = new String[] {"0", "0"};
    	
    	List<String> engineNames = new LinkedList<>();
    	
    	// Get all engine names and seek one that matches apple script.
    	ScriptEngineManager manager = new ScriptEngineManager();
    	for(ScriptEngineFactory factory : manager.getEngineFactories()){
    		factory.getEngineName();
    		factory.getLanguageName();
    		
    		for(String name : factory.getNames()){
    			// Accepts names such as "AppleScript" or "appleScript". Every matching name from
    			// every factory is collected, and only the first is used later.
    			if(name.matches("[Aa]pple[Ss]cript.*")){
    				engineNames.add(name);
    				Trace.trace("Found a working apple script engine: " + name);
    			} else {
    				Trace.trace("This is not an apple script engine, away with it! " + name);
    			}
    		}
    	}   	
    	
    	// Without this check, engineNames.get(0) below would throw IndexOutOfBoundsException on
    	// the empty list.
    	if(engineNames.size() == 0){
    		//No AppleScript available.
    		return infos;
    	}
    	
    	// Always use the first available apple script engine.
    	ScriptEngine engine = manager.getEngineByName(engineNames.get(0));
    	
    	final String script = Utils.getMessageText("/com/melrelia/agnes/benchmark/text/appleScript.txt", null);
    	
    	try {
    		
            if(engine != null && script != null){
                String scriptReturnValue = (String)engine.eval(script);
                
                System.out.println("Apple script engine return value: " + scriptReturnValue);
                
                // The script's output is expected to join the two values with the XXXXX separator.
                // For example, "NameXXXXX1024" splits into "Name" and "1024".
                return scriptReturnValue != null ? scriptReturnValue.split("XXXXX") : infos;
            }
        } catch (ScriptException ex) {
			Benchmark.handleError(ErrorHandler.ErrorLevel.major, "AppleScript failed.", MacSystemInfo.class, ex);
			// Trimming the placeholders still gives "0" and "0", the same pair as on the no-engine
			// path.
			return new String[]{infos[0].trim(), infos[1].trim()};
		}

        return infos;
    }

}
