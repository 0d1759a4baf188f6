/* native-lib: placeholder */
