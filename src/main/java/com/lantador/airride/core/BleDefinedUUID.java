package com.lantador.airride.core;

import java.util.UUID;

/**
 * The GATT service and characteristics of the AIR RIDE board. The app writes its commands to
 * UUID_DATA; the board answers with notifications on UUID_CONFIG.
 */
public class BleDefinedUUID {

    public static class Service {
        public static final UUID DeviceService = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    }

    public static class Characteristic {
        /** Commands from the app (text or hex frames), written with a response. */
        public static final UUID UUID_DATA = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        /** Replies and status frames from the board, sent as notifications. */
        public static final UUID UUID_CONFIG = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    }
}
