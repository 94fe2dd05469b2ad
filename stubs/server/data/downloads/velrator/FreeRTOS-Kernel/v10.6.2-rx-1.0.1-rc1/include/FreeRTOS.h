/* FreeRTOS Kernel v10.6.2-rx-1.0.1-rc1 (test package of the local server) */
