/* FreeRTOS Kernel v10.6.2-rx-1.0.0 (test package of the local server) */
