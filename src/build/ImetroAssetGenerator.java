/*
 * Writes a fixed number of semicolon-separated consumption records to the file named by the first
 * argument. Each record is encrypted on its own with AES and written as one line of uppercase hex,
 * so a reader can decrypt the file line by line. Nested loops walk brand, model, year, engine and
 * version, and the shared counter n stops them all once REGISTROS lines exist. The figures come
 * from a small formula, so every run writes the same file.
 */
import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Build step: writes the local consumption table asset Imetro_2022.txt that CarregaArquivo loads.
 * One record a line, "ano;marca;modelo;motor;versao;fuel;vlalccid;vlalcest;vlgascid;vlgasest",
 * AES-encrypted and hex-encoded as CarregaArquivo reads it. The names are placeholders.
 * Usage: java ImetroAssetGenerator.java OUT_FILE
 */
public class ImetroAssetGenerator {

    /**
     * At 768 records a brand (8 models, 8 years, 2 engines, 6 versions), 10091 fills 13 brands
     * (9984) and 107 records of a 14th; the brand loop has no bound of its own besides this count.
     */
    static final int REGISTROS = 10091;
    static final String[] MOTORES = {"1.0", "1.6"};

    public static void main(String[] args) throws Exception {
        File saida = new File(args[0]);
        saida.getParentFile().mkdirs();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
        int n = 0;
        try (PrintWriter out = new PrintWriter(saida, "UTF-8")) {
            for (int marca = 1; n < REGISTROS; marca++) {
                for (int modelo = 1; modelo <= 8 && n < REGISTROS; modelo++) {
                    for (int ano = 2015; ano <= 2022 && n < REGISTROS; ano++) {
                        for (String motor : MOTORES) {
                            for (int versao = 1; versao <= 6 && n < REGISTROS; versao++, n++) {
                                // Worked example: marca 1, modelo 1, versao 1 gives (7 + 3 + 1) %
                                // 30 = 11, so 6.0 + 1.1 = 7.1; the modulo keeps town alcohol
                                // between 6.0 and 8.9.
                                double alcCid = 6.0 + (marca * 7 + modelo * 3 + versao) % 30 / 10.0;
                                // Continuing the example: 7.1 + 1.0 + 0.1 = 8.2 on the road.
                                double alcEst = alcCid + 1.0 + versao / 10.0;
                                double gasCid = alcCid * 1.43;
                                double gasEst = alcEst * 1.43;
                                // The model name repeats the brand number (MODELO 01-1), so models
                                // of different brands never share a name; Locale.ROOT keeps the
                                // integer formatting fixed.
                                String registro = String.format(Locale.ROOT, "%d;MARCA %02d;MODELO %02d-%d;%s;VERSAO %d;F;%s;%s;%s;%s",
                                        ano, marca, marca, modelo, motor, versao,
                                        virgula(alcCid), virgula(alcEst), virgula(gasCid), virgula(gasEst));
                                // doFinal returns the cipher to its initialized state, so the
                                // single init serves every record.
                                out.println(hex(cipher.doFinal(registro.getBytes("UTF-8"))));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rounds to one decimal with a dot under Locale.ROOT, then swaps in a comma: 10.153 becomes
     * "10,2".
     */
    static String virgula(double valor) {
        return String.format(Locale.ROOT, "%.1f", valor).replace('.', ',');
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02X pads and uppercases, so a byte of 10 becomes "0A" and every byte takes exactly
            // two characters.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
