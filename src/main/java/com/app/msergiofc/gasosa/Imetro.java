/*
 * Holds one vehicle record (year, brand, model, engine, version, fuel and four value fields) as
 * strings, and keeps the model field in step with an AES-encrypted hex copy in modelo_cript. The
 * criptografa flag decides whether setModelo and setModelo_cript re-encrypt or decrypt the other
 * field. The no-argument constructor leaves the flag off, so those setters just store values. The
 * full constructor turns it on and encrypts right away.
 */
package com.app.msergiofc.gasosa;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Imetro {

    private String ano;
    private String marca;
    private String modelo;
    private String motor;
    private String versao;
    private String fuel;
    private String vlgasest;
    private String vlalcest;
    private String vlgascid;
    private String vlalccid;

    /**
     * Upper-case hex of the AES/ECB/PKCS5Padding ciphertext of modelo.
     */
    private String modelo_cript;

    //apenas para critografia
    final static String HEXES = "0123456789ABCDEF";
    /**
     * A 16-byte key, so AES-128 is used.
     */
    byte[] chave = "CHANGE_ME_16BYTE".getBytes(); //16 bytes
    private boolean criptografa;

    public Imetro(){
        criptografa = false;
    }

    /**
     * The value arguments come in the order vlalccid, vlalcest, vlgascid, vlgasest, not the field
     * declaration order.
     */
    public Imetro(
            final String ano,
            final String marca,
            final String modelo,
            final String motor,
            final String versao,
            final String fuel,
            final String vlalccid,
            final String vlalcest,
            final String vlgascid,
            final String vlgasest
            ){
        this.ano = ano;
        this.marca = marca;
        this.modelo = modelo;
        this.motor = motor;
        this.versao = versao;
        this.fuel = fuel;
        this.vlalccid = vlalccid;
        this.vlalcest = vlalcest;
        this.vlgascid = vlgascid;
        this.vlgasest = vlgasest;

        criptografa = true;
        CriptografaModelo();
    }

    @Override
    public String toString() {
        // Leaves out the four value fields and modelo_cript.
        return "Imetro{" +
                "ano='" + ano + '\'' +
                ", marca='" + marca + '\'' +
                ", modelo='" + modelo + '\'' +
                ", motor='" + motor + '\'' +
                ", versao='" + versao + '\'' +
                ", fuel='" + fuel + '\'' +
                '}';
    }


    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public String getModelo_cript() {
        return modelo_cript;
    }

    public String getMotor() {
        return motor;
    }

    public void setMotor(String motor) {
        this.motor = motor;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getVlgasest() {
        return vlgasest;
    }

    public void setVlgasest(String vlgasest) {
        this.vlgasest = vlgasest;
    }

    public String getVlalcest() {
        return vlalcest;
    }

    public void setVlalcest(String vlalcest) {
        this.vlalcest = vlalcest;
    }

    public String getVlgascid() {
        return vlgascid;
    }

    public void setVlgascid(String vlgascid) {
        this.vlgascid = vlgascid;
    }

    public String getVlalccid() {
        return vlalccid;
    }

    public void setVlalccid(String vlalccid) {
        this.vlalccid = vlalccid;
    }

    /**
     * Reads each pair of hex digits as one byte. For example, "1F" becomes (1 << 4) + 15 = 31. An
     * odd length throws on the missing second digit.
     */
    public static byte[] hexToByte( final String p_s ) {
		final int len = p_s.length();
			   final byte[] data = new byte[ len / 2 ];
			   for( int i = 0; i < len; i += 2 )
					  data[ i / 2 ] = (byte) ((Character.digit(p_s.charAt(i),16) << 4) + Character.digit(p_s.charAt(i+1),16));
			   return data;
	   }


    public static String byteToHex( final byte[] p_ab ) {
	    if( p_ab == null ) {
			   return null;
		}
        final StringBuilder hex = new StringBuilder( 2 * p_ab.length );
		for( final byte b : p_ab ) {
	    		// Masking avoids sign extension of the signed byte. For example, (byte) -1 gives
	    		// nibbles 15 and 15, so "FF". A null array returns null.
	    		hex.append( HEXES.charAt((b & 0xF0) >> 4) ).append( HEXES.charAt( (b & 0x0F)) );
		}
	    return hex.toString();
   }

    /**
     * With encryption on, every model change refreshes modelo_cript.
     */
    public void setModelo(String modelo) {
        this.modelo = modelo;
        if (criptografa){
            CriptografaModelo();
        }
    }

    /**
     * With encryption on, storing cipher text decrypts it back into modelo.
     */
    public void setModelo_cript(String modelo_cript) {
        this.modelo_cript = modelo_cript;
        if (criptografa){
            DECriptografaModelo();
        }
    }

    /**
     * PKCS5 padding fills 16-byte blocks, so a 5-byte model becomes 16 bytes, which is 32 hex
     * chars.
     */
    void CriptografaModelo() {
        try {
            byte[] ptext;
            Cipher cipher;
            SecretKey key;

            //Criptografa campo modelo
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Uses the platform default charset, as does the String built during decryption.
            ptext = this.modelo.getBytes();
            key = new SecretKeySpec(chave, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            modelo_cript = byteToHex(cipher.doFinal(ptext));
        } catch (Exception e) {
            // On any failure, including a null modelo, the plain model is copied as is.
            this.modelo_cript = this.modelo;
        }
    }

    void DECriptografaModelo() {
        try {
            byte[] ptext, ctext;
            Cipher cipher;
            SecretKey key;

            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            ctext = hexToByte(this.modelo_cript);
            key = new SecretKeySpec(chave, "AES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            //DESCriptografa campo modelo
            ptext = cipher.doFinal(ctext);
            this.modelo = new String(ptext);
        } catch (Exception e) {
            // A bad key, bad padding or bad hex leaves modelo equal to the cipher text string.
            this.modelo = this.modelo_cript;
        }
    }

}
