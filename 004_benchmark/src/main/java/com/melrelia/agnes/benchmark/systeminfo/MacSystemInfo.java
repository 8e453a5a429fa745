package com.melrelia.agnes.benchmark.systeminfo;

import com.melrelia.agnes.benchmark.main.Benchmark;
import com.melrelia.agnes.benchmark.main.ErrorHandler;
import com.melrelia.agnes.benchmark.util.Trace;
import com.melrelia.agnes.benchmark.util.Utils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class MacSystemInfo {

    public static void main(String[] args) {

        String[] infos = getInfos();
        for (String info: infos){
            System.out.println(info);
        }

    }

    public static String[] getInfos() {
        // Both fields fall back to "0" when no engine, script text or result is available.
        String[] defaultInfos = new String[]{"0", "0"};
        List<String> engineNames = new LinkedList<String>();
        ScriptEngineManager manager = new ScriptEngineManager();
        List<ScriptEngineFactory> factories = manager.getEngineFactories();
        for (ScriptEngineFactory factory : factories) {
            for (String name : factory.getNames()) {
                // Only engine names starting with AppleScript in either case are kept; the first
                // match is used.
                if (name.matches("[Aa]pple[Ss]cript.*")) {
                    engineNames.add(name);
                    Trace.trace("Found a working apple script engine: " + name);

                } else {
                    Trace.trace("This is not an apple script engine, away with it! " + name);
                }
            }
        }
        if (engineNames.size() == 0) {
            return defaultInfos;
        }
        ScriptEngine engine = manager.getEngineByName(engineNames.get(0));
        String scriptMableText = Utils.getMessageText("/com/melrelia/agnes/benchmark/text/appleScript.txt", null);
        String[] infos;
        try {
            if (engine == null || scriptMableText == null) {
                return defaultInfos;
            } else {
                String string = (String) engine.eval(scriptMableText);
                Trace.trace("Apple script engine return value: " + string);

                // The script's single result string carries every field, separated by the marker
                // XXXXX.
                infos = string != null ? string.split("XXXXX") : defaultInfos;
            }
        } catch (ScriptException e) {
            Benchmark.handleError(ErrorHandler.ErrorLevel.major, "AppleScript failed.",
                    MacSystemInfo.class, e);
            // On a script error the error is reported and the defaults are returned instead of
            // throwing.
            infos = new String[]{defaultInfos[0].trim(), defaultInfos[1].trim()};
        }
        return infos;

    }
}
