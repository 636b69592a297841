/*
 * Runs display commands on one background HandlerThread owned by a lazily created singleton. init
 * stores the context and the TV and VGA configs, loads the native libraries and registers one
 * GeneralLayersManager cache per display name. sendCommand then posts each command to the handler
 * thread. There, a command is dropped unless init has completed. Otherwise the display it names is
 * created and registered on first use, and the BaseLayersManager that CommandRegistry returns for
 * its command and display handles it. Commands run one at a time in the order they were posted.
 */
package com.pelmezo.ktv;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.jni.manager.LibsManager;
import com.pelmezo.ktv.thunderextension.jni.thunderapi.ThunderException;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.command.BaseCommandInfo;

public class CommandDispatcher {
    private Context context;
    private DisplayConfig tvConfig;
    private DisplayConfig vgaConfig;
    private DisplayHandle tvDisplay;
    private DisplayHandle vgaDisplay;

    /**
     * Built with the context given to init and registered under "TV" and "VGA".
     */
    private GeneralLayersManager tvDisplayCache;
    private GeneralLayersManager vgaDisplayCache;

    /**
     * Set true by ensureRegistered. Commands that arrive before it is set are logged and
     * discarded, not queued.
     */
    private boolean initialized = false;

    private CommandHandler commandHandler;

    private static class DispatcherHolder {
        private static CommandDispatcher instance = new CommandDispatcher();
    }

    private CommandDispatcher() {
        // The thread starts when the holder first creates the instance, so the handler exists
        // before any command can be sent.
        HandlerThread handlerThread = new HandlerThread(CommandDispatcher.class.getSimpleName());
        handlerThread.start();

        commandHandler = new CommandHandler(handlerThread.getLooper());
    }

    private class CommandHandler extends Handler {
        public CommandHandler(Looper looper) {
            super(looper);
        }

        /**
         * All work for one command runs here on the handler thread. The catch keeps an exception
         * from one command from escaping handleMessage.
         */
        private void handleCommandObject(BaseCommandInfo commandObject) {
            if (!initialized) {
                Logger.error("Have not registered! Please init player!");
                return;
            }

            try {
                // Fails when the context or the named display's config is missing, or when the
                // display name is unknown.
                boolean prepared = prepareDisplay(commandObject);
                if (!prepared) {
                    Logger.error("init DisplayManager failed!");
                    return;
                }

                BaseLayersManager commandManager = CommandRegistry.getCommandManager(
                        commandObject.command, commandObject.display
                );
                if (commandManager == null) {
                    Logger.error("getCommandManager failed!");
                    return;
                }

                commandManager.handleCommand(commandObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void handleCommandString(String command) {
            // A malformed JSON string yields null, and the command is dropped after logging.
            BaseCommandInfo commandObject = parseCommand(command);
            if (commandObject == null) {
                Logger.error("parseCommand failed!");
                return;
            }

            handleCommandObject(commandObject);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMAND_STRING:
                    handleCommandString((String) msg.obj);
                    break;
                case MSG_COMMAND_OBJECT:
                    handleCommandObject((BaseCommandInfo) msg.obj);
                    break;
            }
        }
    }

    /**
     * A new ObjectMapper is used for each call, and any Jackson exception is printed and turned
     * into null.
     */
    private BaseCommandInfo parseCommand(String command) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(command, BaseCommandInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean prepareDisplay(BaseCommandInfo commandInfo) {
        if (context == null) {
            Logger.error("Error! context is null");
            return false;
        }

        // The name match is exact and case-sensitive. A null display throws NullPointerException
        // from the switch, which the caller's catch absorbs.
        switch (commandInfo.display) {
            case "TV":
                if (tvConfig == null) {
                    return false;
                }
                // Created only once, so a later init with a new config does not rebuild a display
                // that already exists.
                if (tvDisplay == null) {
                    tvDisplay = DisplayFactory.getInstance().createTvDisplay(context, tvConfig);
                    CommandRegistry.registerTv(tvDisplay);
                }
                break;
            case "VGA":
                if (vgaConfig == null) {
                    return false;
                }
                if (vgaDisplay == null) {
                    vgaDisplay = DisplayFactory.getInstance().createVgaDisplay(context, vgaConfig);
                    CommandRegistry.registerVga(vgaDisplay);
                }
                break;
            default:
                Logger.error("error display:" + commandInfo.display + "!");
                return false;
        }
        return true;
    }

    /**
     * Each cache is created only if absent, so repeated init calls keep the existing managers.
     */
    private void ensureDisplayCaches() {
        if (tvDisplayCache == null) tvDisplayCache = new GeneralLayersManager(context);
        if (vgaDisplayCache == null) vgaDisplayCache = new GeneralLayersManager(context);
    }

    private void registerCaches() {
        CommandRegistry.registerCache(GeneralLayersManager.class, "TV", tvDisplayCache);
        CommandRegistry.registerCache(GeneralLayersManager.class, "VGA", vgaDisplayCache);
    }

    /**
     * Because it is synchronized, the flag check and set run as one step, so registration happens
     * once even if init runs on several threads.
     */
    private synchronized void ensureRegistered() {
        if (!initialized) {
            registerCaches();
            initialized = true;
        }
    }

    public static CommandDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    private static final int MSG_COMMAND_STRING = 1;
    private static final int MSG_COMMAND_OBJECT = 2;

    public void init(Context context, DisplayConfig tvConfig, DisplayConfig vgaConfig) {
        // A null context returns before anything is stored, leaving the dispatcher uninitialised.
        if (context == null) return;
        this.context = context;
        this.tvConfig = tvConfig;
        this.vgaConfig = vgaConfig;

        try {
            // A load failure is only printed; init still goes on to mark the dispatcher
            // initialised.
            LibsManager.loadNativeLibrarys();
        } catch (ThunderException e) {
            e.printStackTrace();
        }

        ensureDisplayCaches();
        ensureRegistered();
    }

    public void sendCommand(BaseCommandInfo commandObject) {
        // Returns at once; the command runs later on the handler thread.
        Message message = commandHandler.obtainMessage(MSG_COMMAND_OBJECT, commandObject);
        commandHandler.sendMessage(message);
    }
}
