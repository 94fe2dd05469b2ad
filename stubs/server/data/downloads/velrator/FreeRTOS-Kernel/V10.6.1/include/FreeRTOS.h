/* FreeRTOS Kernel V10.6.1 (test package of the local server) */
