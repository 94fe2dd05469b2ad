/* FreeRTOS Kernel v10.6.1-rx-1.0.0 (test package of the local server) */
