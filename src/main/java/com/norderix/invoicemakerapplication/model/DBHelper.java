/*
 * Stores the invoice app's clients, products, invoices and invoice line items in one SQLite file
 * through an SQLiteOpenHelper, and turns query results into lists of string-keyed maps for
 * callers. Every data method opens the helper's database, runs one statement, closes any cursor
 * and then the database, so no connection is held between calls. Each table has COLUMN constants
 * naming its SQL columns and KEY constants naming the map entries the read methods fill. Line
 * items are tied to an invoice only by storing the invoice's text id in invoice_u_id, and invoices
 * hold a client's id plus copies of client and company details, so the schema has no foreign keys
 * and each delete touches only its own table.
 */
package com.norderix.invoicemakerapplication.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    //Database
    private static final int DB_VERSION = 1;
    /**
     * The helper creates this file through onCreate if it does not exist yet, and calls onUpgrade
     * when the version stored in the file is lower than DB_VERSION.
     */
    public static final String DATABASE_NAME = "InvoiceMaker.db";
    //Client Related
    public static final String CLIENT_TABLE_NAME = "clients";
    /**
     * COLUMN constants are SQL column names and KEY constants are the map keys that read methods
     * use for the same value; some key strings repeat across tables (key_client_id here and for
     * invoices, key_id for products, invoices and items), but each map holds one row of one table,
     * so they never collide.
     */
    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String CLIENT_COLUMN_CLIENT_NAME = "client_name";
    public static final String CLIENT_COLUMN_ID = "id";
    public static final String KEY_CLIENT_NAME = "key_client_name";
    public static final String CLIENT_COLUMN_EMAIL = "email";
    public static final String KEY_EMAIL = "key_email";
    public static final String CLIENT_COLUMN_ADDRESS = "address";
    public static final String KEY_ADDRESS = "key_address";
    //Product Related
    public static final String PRODUCT_TABLE_NAME = "products";
    public static final String PRODUCT_COLUMN_NAME = "name";
    public static final String KEY_PRODUCT_NAME = "key_name";
    public static final String PRODUCT_COLUMN_PRICE = "price";
    public static final String KEY_PRODUCT_PRICE = "key_price";
    public static final String PRODUCT_COLUMN_TAX = "tax";
    public static final String KEY_PRODUCT_TAX = "key_tax";
    public static final String PRODUCT_COLUMN_ID = "id";
    public static final String KEY_PRODUCT_ID = "key_id";
    //Invoice Related
    public static final String INVOICES_TABLE_NAME = "invoices";
    /**
     * Holds the caller's text unique id rather than a generated number; invoice items point back
     * to it through invoice_u_id, and updateInvoice and deleteInvoice match rows on it.
     */
    public static final String INVOICES_COLUMN_ID = "id";
    public static final String KEY_INVOICES_COLUMN_ID = "key_id";
    /**
     * Stores the invoiceId argument of addInvoice and updateInvoice, which is the value
     * getInvoiceNames returns.
     */
    public static final String INVOICES_COLUMN_NAME = "name";
    public static final String KEY_INVOICES_COLUMN_NAME = "key_name";
    public static final String INVOICES_COLUMN_DAY = "day";
    public static final String KEY_INVOICES_COLUMN_DAY = "key_day";
    public static final String INVOICES_COLUMN_MONTH = "month";
    public static final String KEY_INVOICES_COLUMN_MONTH = "key_month";
    public static final String INVOICES_COLUMN_YEAR = "year";
    public static final String KEY_INVOICES_COLUMN_YEAR = "key_year";
    public static final String INVOICES_COLUMN_COMPANY_NAME = "companyName";
    public static final String KEY_INVOICES_COLUMN_COMPANY_NAME = "key_companyName";
    public static final String INVOICES_COLUMN_COMPANY_EMAIL = "companyEmail";
    public static final String KEY_INVOICES_COLUMN_COMPANY_EMAIL = "key_companyEmail";
    public static final String INVOICES_COLUMN_COMPANY_ADDRESS = "companyAddress";
    public static final String KEY_INVOICES_COLUMN_COMPANY_ADDRESS = "key_companyAddress";
    public static final String INVOICES_COLUMN_CLIENT_NAME = "client_name";
    public static final String KEY_INVOICES_COLUMN_CLIENT_NAME = "key_client_name";
    public static final String INVOICES_COLUMN_CLIENT_EMAIL = "clientEmail";
    public static final String KEY_INVOICES_COLUMN_CLIENT_EMAIL = "key_clientEmail";
    public static final String INVOICES_COLUMN_CLIENT_ADDRESS = "clientAddress";
    public static final String KEY_INVOICES_COLUMN_CLIENT_ADDRESS = "key_clientAddress";
    /**
     * Integer id of a clients row, supplied by the caller; getInvoiceNames, getBalance and
     * getRevenuePerClient filter on it.
     */
    public static final String INVOICES_COLUMN_CLIENT_ID = "client_id";
    public static final String KEY_INVOICES_COLUMN_CLIENT_ID = "key_client_id";
    /**
     * The revenue, monthly and daily sums add up this column, while getBalance adds up total
     * instead.
     */
    public static final String INVOICES_COLUMN_SUB_TOTAL = "sub_total";
    public static final String KEY_INVOICES_COLUMN_SUB_TOTAL = "key_sub_total";
    public static final String INVOICES_COLUMN_PAYMENT = "payment";
    public static final String KEY_INVOICES_COLUMN_PAYMENT = "key_payment";
    public static final String INVOICES_COLUMN_TOTAL = "total";
    public static final String KEY_INVOICES_COLUMN_TOTAL = "key_total";
    public static final String INVOICES_COLUMN_MESSAGE = "message";
    public static final String KEY_INVOICES_COLUMN_MESSAGE = "key_message";
    public static final String INVOICES_COLUMN_SIGNATURE_ID = "signatureId";
    public static final String KEY_INVOICES_COLUMN_SIGNATURE_ID = "key_signatureId";
    //Invoice Item Related
    public static final String INVOICE_ITEM_TABLE_NAME = "invoice_items";
    public static final String INVOICE_ITEM_COLUMN_ID = "id";
    public static final String KEY_INVOICE_ITEM_COLUMN_ID = "key_id";
    public static final String INVOICE_ITEM_COLUMN_PRODUCT_NAME = "product_name";
    public static final String KEY_INVOICE_ITEM_COLUMN_PRODUCT_NAME = "key_product_name";
    public static final String INVOICE_ITEM_COLUMN_PRODUCT_PRICE = "price";
    public static final String KEY_INVOICE_ITEM_COLUMN_PRODUCT_PRICE = "key_product_price";
    public static final String INVOICE_ITEM_COLUMN_PRODUCT_TAX = "tax";
    public static final String KEY_INVOICE_ITEM_COLUMN_PRODUCT_TAX = "key_product_tax";
    public static final String INVOICE_ITEM_COLUMN_QUANTITY = "quantity";
    public static final String KEY_INVOICE_ITEM_COLUMN_QUANTITY = "key_quantity";
    /**
     * Has no KEY counterpart: getInvoiceItemList filters on this column but does not copy it into
     * the maps it returns.
     */
    public static final String INVOICE_ITEM_COLUMN_INVOICE_UNIQUE_ID = "invoice_u_id";

    /**
     * Passes a null cursor factory, so queries use the default cursor; the file is not opened
     * until the first getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file is first created and builds all four tables in one pass;
     * column names come from the constants above, so renaming a constant changes the schema only
     * for files created afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Declaring id as integer primary key makes it the rowid alias, so an insert that leaves
        // id out gets an automatically assigned integer, which getClientList returns under
        // KEY_CLIENT_ID.
        db.execSQL(
                "create table  " + CLIENT_TABLE_NAME
                        + "(" + CLIENT_COLUMN_ID + " integer primary key, " + CLIENT_COLUMN_CLIENT_NAME + "  text, " + CLIENT_COLUMN_EMAIL + " text, " + CLIENT_COLUMN_ADDRESS + " text)"
        );

        db.execSQL(
                "create table  " + PRODUCT_TABLE_NAME
                        + "(" + PRODUCT_COLUMN_ID + " integer primary key, " + PRODUCT_COLUMN_NAME + "  text, " + PRODUCT_COLUMN_PRICE + " real, " + PRODUCT_COLUMN_TAX + " real)"
        );

        // Unlike the other tables, id here is plain text with no primary key, so the schema does
        // not stop two invoices from sharing an id; the date is split into separate day, month and
        // year integers that the summary queries filter on.
        db.execSQL(
                "create table  " + INVOICES_TABLE_NAME
                        + "("+ INVOICES_COLUMN_ID + " text, " + INVOICES_COLUMN_NAME + "  text, " + INVOICES_COLUMN_DAY + " integer, "
                        + INVOICES_COLUMN_MONTH + " integer, " + INVOICES_COLUMN_YEAR + " integer, " + INVOICES_COLUMN_COMPANY_NAME + " text, "
                        + INVOICES_COLUMN_COMPANY_EMAIL + " text, " + INVOICES_COLUMN_COMPANY_ADDRESS + " text, " + INVOICES_COLUMN_CLIENT_NAME + " text, "
                        + INVOICES_COLUMN_CLIENT_EMAIL + " text, " + INVOICES_COLUMN_CLIENT_ADDRESS + " text, " + INVOICES_COLUMN_CLIENT_ID + " integer, "
                        + INVOICES_COLUMN_SUB_TOTAL + " real, " + INVOICES_COLUMN_PAYMENT + " real, " + INVOICES_COLUMN_TOTAL + " real, "
                        + INVOICES_COLUMN_MESSAGE + " text, " + INVOICES_COLUMN_SIGNATURE_ID + " text)"
        );

        // Items refer to their invoice only through the invoice_u_id text, and price and tax are
        // stored per item with no product id column, so later product edits do not reach stored
        // items.
        db.execSQL(
                "create table  " + INVOICE_ITEM_TABLE_NAME
                        + "(" + INVOICE_ITEM_COLUMN_ID + " integer primary key, " + INVOICE_ITEM_COLUMN_PRODUCT_NAME + "  text, " + INVOICE_ITEM_COLUMN_PRODUCT_PRICE + "  real, "
                        + INVOICE_ITEM_COLUMN_PRODUCT_TAX + "  real, " + INVOICE_ITEM_COLUMN_QUANTITY + " integer, " + INVOICE_ITEM_COLUMN_INVOICE_UNIQUE_ID + " text)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    // ====== CRUD for Clients Table ======

    public boolean addClient(String name, String email, String address) {
        // Inserts one client and leaves id out so SQLite assigns it; the method returns true
        // whatever insert does, and the new id is only found later through getClientList.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CLIENT_COLUMN_CLIENT_NAME, name);
        contentValues.put(CLIENT_COLUMN_EMAIL, email);
        contentValues.put(CLIENT_COLUMN_ADDRESS, address);
        db.insert(CLIENT_TABLE_NAME, null, contentValues);
        // Each method closes the database it opened, so the next call reopens it through the
        // helper.
        db.close();
        return true;
    }

    /**
     * Writes all three text fields of the row with this id, so passing null for one clears that
     * column; an unknown id updates nothing and true is still returned.
     */
    public boolean updateClient(int id, String name, String email, String address) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CLIENT_COLUMN_CLIENT_NAME, name);
        contentValues.put(CLIENT_COLUMN_EMAIL, email);
        contentValues.put(CLIENT_COLUMN_ADDRESS, address);
        db.update(CLIENT_TABLE_NAME, contentValues, CLIENT_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        db.close();
        return true;
    }

    /**
     * Returns how many rows were removed, 0 or 1 since id is the primary key; invoices that copied
     * this client's id and details keep them. A null Integer throws when it is unboxed for
     * Integer.toString.
     */
    public Integer deleteClient(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(CLIENT_TABLE_NAME, CLIENT_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        db.close();
        return result;
    }

    /**
     * Reads every client row in whatever order SQLite returns them, as the query has no ORDER BY,
     * and maps each to name, email, address and id; the id is boxed as Integer and the rest stay
     * String.
     */
    public ArrayList<HashMap<String, Object>> getClientList() {
        ArrayList<HashMap<String, Object>> clientList = new ArrayList<HashMap<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + CLIENT_TABLE_NAME, null);
        // On an empty table moveToFirst finds no row and leaves the cursor past the end, so the
        // loop body never runs and an empty list comes back.
        res.moveToFirst();

        while (!(res.isAfterLast())) {
            // A fresh map per row, so the list entries share no state with one another.
            HashMap<String, Object> client = new HashMap<>();
            client.put(KEY_CLIENT_NAME, res.getString(res.getColumnIndex(CLIENT_COLUMN_CLIENT_NAME)));
            client.put(KEY_EMAIL, res.getString(res.getColumnIndex(CLIENT_COLUMN_EMAIL)));
            client.put(KEY_ADDRESS, res.getString(res.getColumnIndex(CLIENT_COLUMN_ADDRESS)));
            client.put(KEY_CLIENT_ID, res.getInt(res.getColumnIndex(CLIENT_COLUMN_ID)));

            clientList.add(client);
            res.moveToNext();
        }
        // The cursor is closed before the database that produced it.
        res.close();
        db.close();
        return clientList;
    }

    // ====== CRUD for Products Table ======

    public boolean addProduct(String name, float price, float tax) {
        // Inserts a product with an automatically assigned id; price and tax arrive as float and
        // go into real columns, so getProductList reads them back through getFloat.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PRODUCT_COLUMN_NAME, name);
        contentValues.put(PRODUCT_COLUMN_PRICE, price);
        contentValues.put(PRODUCT_COLUMN_TAX, tax);
        db.insert(PRODUCT_TABLE_NAME, null, contentValues);
        db.close();
        return true;
    }

    /**
     * Rewrites name, price and tax of the product with this id; items already saved through
     * addInvoiceItem hold their own copies and stay unchanged.
     */
    public boolean updateProduct(int id, String name, float price, float tax) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PRODUCT_COLUMN_NAME, name);
        contentValues.put(PRODUCT_COLUMN_PRICE, price);
        contentValues.put(PRODUCT_COLUMN_TAX, tax);
        db.update(PRODUCT_TABLE_NAME, contentValues, PRODUCT_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        db.close();
        return true;
    }

    /**
     * Returns the number of rows removed, 0 when no product has this id.
     */
    public Integer deleteProduct(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(PRODUCT_TABLE_NAME, PRODUCT_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        db.close();
        return result;
    }

    /**
     * Builds one map per product holding name, price, tax and id; the real columns are read back
     * as Float, so values come out in single precision again.
     */
    public ArrayList<HashMap<String, Object>> getProductList() {
        ArrayList<HashMap<String, Object>> productList = new ArrayList<HashMap<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PRODUCT_TABLE_NAME, null);
        res.moveToFirst();

        while (!(res.isAfterLast())) {
            HashMap<String, Object> product = new HashMap<>();
            product.put(KEY_PRODUCT_NAME, res.getString(res.getColumnIndex(PRODUCT_COLUMN_NAME)));
            product.put(KEY_PRODUCT_PRICE, res.getFloat(res.getColumnIndex(PRODUCT_COLUMN_PRICE)));
            product.put(KEY_PRODUCT_TAX, res.getFloat(res.getColumnIndex(PRODUCT_COLUMN_TAX)));
            product.put(KEY_PRODUCT_ID, res.getInt(res.getColumnIndex(PRODUCT_COLUMN_ID)));

            productList.add(product);
            res.moveToNext();
        }
        res.close();
        db.close();
        return productList;
    }

    // ====== CRUD for Invoice Items Table ======

    public boolean addInvoiceItem(String productName, float price, float tax, int quantity, String invoiceUniqueId) {
        // Stores one invoice line: a copy of the product's name, price and tax plus quantity,
        // tagged with the invoice's text unique id. Nothing checks that an invoices row with that
        // id exists, so items can be saved before their invoice.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INVOICE_ITEM_COLUMN_PRODUCT_NAME, productName);
        contentValues.put(INVOICE_ITEM_COLUMN_PRODUCT_PRICE, price);
        contentValues.put(INVOICE_ITEM_COLUMN_PRODUCT_TAX, tax);
        contentValues.put(INVOICE_ITEM_COLUMN_QUANTITY, quantity);
        contentValues.put(INVOICE_ITEM_COLUMN_INVOICE_UNIQUE_ID, invoiceUniqueId);
        db.insert(INVOICE_ITEM_TABLE_NAME, null, contentValues);
        db.close();
        return true;
    }

    /**
     * Replaces every field of the item with this id, including invoice_u_id, so passing a
     * different unique id moves the item to another invoice.
     */
    public boolean updateInvoiceItem(int id, String name, float price, float tax, int quantity, String invoiceUniqueId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INVOICE_ITEM_COLUMN_PRODUCT_NAME, name);
        contentValues.put(INVOICE_ITEM_COLUMN_PRODUCT_PRICE, price);
        contentValues.put(INVOICE_ITEM_COLUMN_PRODUCT_TAX, tax);
        contentValues.put(INVOICE_ITEM_COLUMN_QUANTITY, quantity);
        contentValues.put(INVOICE_ITEM_COLUMN_INVOICE_UNIQUE_ID, invoiceUniqueId);
        db.update(INVOICE_ITEM_TABLE_NAME, contentValues, INVOICE_ITEM_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        db.close();
        return true;
    }

    /**
     * Removes one item by its integer id and returns 0 or 1.
     */
    public Integer deleteInvoiceItem(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(INVOICE_ITEM_TABLE_NAME, INVOICE_ITEM_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        db.close();
        return result;
    }

    /**
     * Removes every item whose invoice_u_id equals invoiceUniqueId and returns how many went.
     * Items are not removed by deleteInvoice, so they stay until this is called.
     */
    public Integer deleteUnusedInvoiceItem(String invoiceUniqueId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Matching is exact text equality, so an id that differs only in letter case or spacing
        // removes nothing and 0 is returned.
        int result = db.delete(INVOICE_ITEM_TABLE_NAME, INVOICE_ITEM_COLUMN_INVOICE_UNIQUE_ID + "= ? ", new String[]{invoiceUniqueId});
        db.close();
        return result;
    }

    /**
     * Returns the items of one invoice, each map holding the item id, product name, price, tax and
     * quantity; an invoice with no items gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getInvoiceItemList(String invoiceUniqueId) {
        ArrayList<HashMap<String, Object>> invoiceItemList = new ArrayList<HashMap<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf on a null String yields the text "null". A null invoiceUniqueId
        // therefore matches only rows whose invoice_u_id is literally "null".
        Cursor res = db.rawQuery("select * from " + INVOICE_ITEM_TABLE_NAME + " where " + INVOICE_ITEM_COLUMN_INVOICE_UNIQUE_ID + " = ?", new String[]{String.valueOf(invoiceUniqueId)});
        res.moveToFirst();

        while (!(res.isAfterLast())) {
            HashMap<String, Object> invoiceItem = new HashMap<>();
            invoiceItem.put(KEY_INVOICE_ITEM_COLUMN_ID, res.getInt(res.getColumnIndex(INVOICE_ITEM_COLUMN_ID)));
            invoiceItem.put(KEY_INVOICE_ITEM_COLUMN_PRODUCT_NAME, res.getString(res.getColumnIndex(INVOICE_ITEM_COLUMN_PRODUCT_NAME)));
            invoiceItem.put(KEY_INVOICE_ITEM_COLUMN_PRODUCT_PRICE, res.getFloat(res.getColumnIndex(INVOICE_ITEM_COLUMN_PRODUCT_PRICE)));
            invoiceItem.put(KEY_INVOICE_ITEM_COLUMN_PRODUCT_TAX, res.getFloat(res.getColumnIndex(INVOICE_ITEM_COLUMN_PRODUCT_TAX)));
            invoiceItem.put(KEY_INVOICE_ITEM_COLUMN_QUANTITY, res.getInt(res.getColumnIndex(INVOICE_ITEM_COLUMN_QUANTITY)));
            invoiceItemList.add(invoiceItem);
            res.moveToNext();
        }
        res.close();
        db.close();
        return invoiceItemList;
    }

    // ====== CRUD for Invoices Table ======

    public boolean addInvoice(String invoiceUniqueId, String invoiceId, int day, int month, int year, String companyName,
                              String companyEmail, String companyAddress, String clientName, String clientEmail,
                              String clientAddress, int clientId, Float subTotal, Float payment, Float total, String message,
                              String signatureId) {
        // Inserts one invoice: invoiceUniqueId goes into the id column and invoiceId into name,
        // and client and company details are stored as copies, so later updateClient calls do not
        // change them. The amounts are taken as passed and are not computed from the items here.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INVOICES_COLUMN_ID, invoiceUniqueId);
        contentValues.put(INVOICES_COLUMN_NAME, invoiceId);
        contentValues.put(INVOICES_COLUMN_DAY, day);
        contentValues.put(INVOICES_COLUMN_MONTH, month);
        contentValues.put(INVOICES_COLUMN_YEAR, year);
        contentValues.put(INVOICES_COLUMN_COMPANY_NAME, companyName);
        contentValues.put(INVOICES_COLUMN_COMPANY_EMAIL, companyEmail);
        contentValues.put(INVOICES_COLUMN_COMPANY_ADDRESS, companyAddress);
        contentValues.put(INVOICES_COLUMN_CLIENT_NAME, clientName);
        contentValues.put(INVOICES_COLUMN_CLIENT_EMAIL, clientEmail);
        contentValues.put(INVOICES_COLUMN_CLIENT_ADDRESS, clientAddress);
        contentValues.put(INVOICES_COLUMN_CLIENT_ID, clientId);
        contentValues.put(INVOICES_COLUMN_SUB_TOTAL, subTotal);
        contentValues.put(INVOICES_COLUMN_PAYMENT, payment);
        contentValues.put(INVOICES_COLUMN_TOTAL, total);
        contentValues.put(INVOICES_COLUMN_MESSAGE, message);
        contentValues.put(INVOICES_COLUMN_SIGNATURE_ID, signatureId);
        // Because id is not a primary key, inserting twice with the same invoiceUniqueId leaves
        // two rows, and updateInvoice and deleteInvoice then act on both.
        db.insert(INVOICES_TABLE_NAME, null, contentValues);
        db.close();
        return true;
    }

    /**
     * Rewrites every column except id for the rows whose id equals invoiceUniqueId, so the unique
     * id cannot change here and items linked to it stay attached; if no row matches, nothing is
     * written and true is still returned.
     */
    public boolean updateInvoice(String invoiceUniqueId, String invoiceId, int day, int month, int year, String companyName,
                                 String companyEmail, String companyAddress, String clientName, String clientEmail,
                                 String clientAddress, int clientId, Float subTotal, Float payment, Float total, String message,
                                 String signatureId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(INVOICES_COLUMN_NAME, invoiceId);
        contentValues.put(INVOICES_COLUMN_DAY, day);
        contentValues.put(INVOICES_COLUMN_MONTH, month);
        contentValues.put(INVOICES_COLUMN_YEAR, year);
        contentValues.put(INVOICES_COLUMN_COMPANY_NAME, companyName);
        contentValues.put(INVOICES_COLUMN_COMPANY_EMAIL, companyEmail);
        contentValues.put(INVOICES_COLUMN_COMPANY_ADDRESS, companyAddress);
        contentValues.put(INVOICES_COLUMN_CLIENT_NAME, clientName);
        contentValues.put(INVOICES_COLUMN_CLIENT_EMAIL, clientEmail);
        contentValues.put(INVOICES_COLUMN_CLIENT_ADDRESS, clientAddress);
        contentValues.put(INVOICES_COLUMN_CLIENT_ID, clientId);
        contentValues.put(INVOICES_COLUMN_SUB_TOTAL, subTotal);
        contentValues.put(INVOICES_COLUMN_PAYMENT, payment);
        contentValues.put(INVOICES_COLUMN_TOTAL, total);
        contentValues.put(INVOICES_COLUMN_MESSAGE, message);
        contentValues.put(INVOICES_COLUMN_SIGNATURE_ID, signatureId);
        db.update(INVOICES_TABLE_NAME, contentValues, INVOICES_COLUMN_ID + "= ? ", new String[]{invoiceUniqueId});
        db.close();
        return true;
    }

    /**
     * Returns the number of invoice rows removed, which can be more than 1 since the schema does
     * not make id unique.
     */
    public Integer deleteInvoice(String invoiceUniqueId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(INVOICES_TABLE_NAME, INVOICES_COLUMN_ID + " = ? ", new String[]{invoiceUniqueId});
        db.close();
        return result;
    }

    /**
     * Copies all 17 columns of every invoice into a map keyed by the KEY_INVOICES constants; day,
     * month, year and client id come back as Integer, the three amounts as Float, and the rest as
     * String.
     */
    public ArrayList<HashMap<String, Object>> getInvoiceList() {
        ArrayList<HashMap<String, Object>> invoiceList = new ArrayList<HashMap<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + INVOICES_TABLE_NAME, null);
        res.moveToFirst();

        while (!(res.isAfterLast())) {
            HashMap<String, Object> invoice = new HashMap<>();
            invoice.put(KEY_INVOICES_COLUMN_ID, res.getString(res.getColumnIndex(INVOICES_COLUMN_ID)));
            invoice.put(KEY_INVOICES_COLUMN_NAME, res.getString(res.getColumnIndex(INVOICES_COLUMN_NAME)));
            invoice.put(KEY_INVOICES_COLUMN_DAY, res.getInt(res.getColumnIndex(INVOICES_COLUMN_DAY)));
            invoice.put(KEY_INVOICES_COLUMN_MONTH, res.getInt(res.getColumnIndex(INVOICES_COLUMN_MONTH)));
            invoice.put(KEY_INVOICES_COLUMN_YEAR, res.getInt(res.getColumnIndex(INVOICES_COLUMN_YEAR)));
            invoice.put(KEY_INVOICES_COLUMN_COMPANY_NAME, res.getString(res.getColumnIndex(INVOICES_COLUMN_COMPANY_NAME)));
            invoice.put(KEY_INVOICES_COLUMN_COMPANY_EMAIL, res.getString(res.getColumnIndex(INVOICES_COLUMN_COMPANY_EMAIL)));
            invoice.put(KEY_INVOICES_COLUMN_COMPANY_ADDRESS, res.getString(res.getColumnIndex(INVOICES_COLUMN_COMPANY_ADDRESS)));
            invoice.put(KEY_INVOICES_COLUMN_CLIENT_NAME, res.getString(res.getColumnIndex(INVOICES_COLUMN_CLIENT_NAME)));
            invoice.put(KEY_INVOICES_COLUMN_CLIENT_EMAIL, res.getString(res.getColumnIndex(INVOICES_COLUMN_CLIENT_EMAIL)));
            invoice.put(KEY_INVOICES_COLUMN_CLIENT_ADDRESS, res.getString(res.getColumnIndex(INVOICES_COLUMN_CLIENT_ADDRESS)));
            invoice.put(KEY_INVOICES_COLUMN_CLIENT_ID, res.getInt(res.getColumnIndex(INVOICES_COLUMN_CLIENT_ID)));
            invoice.put(KEY_INVOICES_COLUMN_SUB_TOTAL, res.getFloat(res.getColumnIndex(INVOICES_COLUMN_SUB_TOTAL)));
            invoice.put(KEY_INVOICES_COLUMN_PAYMENT, res.getFloat(res.getColumnIndex(INVOICES_COLUMN_PAYMENT)));
            invoice.put(KEY_INVOICES_COLUMN_TOTAL, res.getFloat(res.getColumnIndex(INVOICES_COLUMN_TOTAL)));
            invoice.put(KEY_INVOICES_COLUMN_MESSAGE, res.getString(res.getColumnIndex(INVOICES_COLUMN_MESSAGE)));
            invoice.put(KEY_INVOICES_COLUMN_SIGNATURE_ID, res.getString(res.getColumnIndex(INVOICES_COLUMN_SIGNATURE_ID)));
            invoiceList.add(invoice);
            res.moveToNext();
        }
        res.close();
        db.close();
        return invoiceList;
    }

    /**
     * Lists the name column of each invoice whose client_id equals clientId; clientId is an int,
     * so concatenating it into the SQL can add only digits and a minus sign.
     */
    public ArrayList<String> getInvoiceNames(int clientId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select "+ INVOICES_COLUMN_NAME +" from " + INVOICES_TABLE_NAME + " where " + INVOICES_COLUMN_CLIENT_ID + " = " + clientId, null);
        res.moveToFirst();
        ArrayList<String> invoiceNamelist = new ArrayList<String>();

        while (!(res.isAfterLast())) {
            invoiceNamelist.add(res.getString(res.getColumnIndex(INVOICES_COLUMN_NAME)));
            res.moveToNext();
        }
        res.close();
        db.close();
        return invoiceNamelist;
    }

    /**
     * Adds up the total column over one client's invoices, so totals 120.5 and 79.5 give 200.0.
     */
    public Float getBalance(int clientId){
        Float amount = 0.f;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT SUM("+INVOICES_COLUMN_TOTAL+") FROM "+ INVOICES_TABLE_NAME+" where "+INVOICES_COLUMN_CLIENT_ID+" = "+clientId,null);
        // SUM over no matching rows yields NULL, which this check catches so the result stays 0.
        if (res.moveToFirst() && res.getString(0)!=null){
            amount = res.getFloat(0);
        }
        res.close();
        db.close();
        return amount;
    }

    /**
     * Same pattern as getBalance but sums sub_total, so a client with sub_totals 100 and 50 gets
     * 150.0 whatever the total and payment columns hold.
     */
    public Float getRevenuePerClient(int clientId){
        Float amount = 0.f;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT SUM("+INVOICES_COLUMN_SUB_TOTAL+") FROM "+ INVOICES_TABLE_NAME+" where "+INVOICES_COLUMN_CLIENT_ID+" = "+clientId,null);
        if (res.moveToFirst() && res.getString(0)!=null){
            amount = res.getFloat(0);
        }
        res.close();
        db.close();
        return amount;
    }

    /**
     * Returns one map per distinct day in the given month and year that has at least one invoice,
     * with the month and year echoed back; three invoices on day 4 and one on day 9 give two
     * entries. Without ORDER BY the days come in SQLite's order.
     */
    public ArrayList<HashMap<String, Object>> getDayList(int month, int year){
        ArrayList<HashMap<String, Object>> dayList = new ArrayList<HashMap<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select DISTINCT "+INVOICES_COLUMN_DAY+" , "+
                INVOICES_COLUMN_MONTH+", "+INVOICES_COLUMN_YEAR+
                " from "+INVOICES_TABLE_NAME+
                " where "+INVOICES_COLUMN_MONTH+" = "+month+" and "+
                INVOICES_COLUMN_YEAR+" = "+year+" ",null);

        res.moveToFirst();

        while (!(res.isAfterLast())){
            HashMap<String, Object> day = new HashMap<>();
            day.put(KEY_INVOICES_COLUMN_DAY, res.getInt(res.getColumnIndex(INVOICES_COLUMN_DAY)));
            day.put(KEY_INVOICES_COLUMN_MONTH, res.getInt(res.getColumnIndex(INVOICES_COLUMN_MONTH)));
            day.put(KEY_INVOICES_COLUMN_YEAR, res.getInt(res.getColumnIndex(INVOICES_COLUMN_YEAR)));
            dayList.add(day);
            res.moveToNext();
        }
        res.close();
        db.close();
        return dayList;
    }

    /**
     * Lists each distinct month and year pair found in the invoices, so month 3 in two different
     * years gives two entries; the order is SQLite's since no ORDER BY is given.
     */
    public ArrayList<HashMap<String, Object>> getMonthList(){
        ArrayList<HashMap<String, Object>> monthList = new ArrayList<HashMap<String, Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select DISTINCT "+INVOICES_COLUMN_MONTH+" , "+INVOICES_COLUMN_YEAR+" from "+INVOICES_TABLE_NAME,null);
        res.moveToFirst();
        while (!(res.isAfterLast())){
            HashMap<String, Object> month = new HashMap<>();
            month.put(KEY_INVOICES_COLUMN_MONTH, res.getInt(res.getColumnIndex(INVOICES_COLUMN_MONTH)));
            month.put(KEY_INVOICES_COLUMN_YEAR, res.getInt(res.getColumnIndex(INVOICES_COLUMN_YEAR)));
            monthList.add(month);
            res.moveToNext();
        }
        res.close();
        db.close();
        return monthList;
    }

    /**
     * Sums sub_total for the invoices of this month and year and returns the double read from the
     * cursor, boxed as Double.
     */
    public Double getMonthlySum(int month, int year){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res= db.rawQuery("select sum("+INVOICES_COLUMN_SUB_TOTAL+") from "+
                INVOICES_TABLE_NAME+" where "+INVOICES_COLUMN_MONTH+" = "+
                month+" and "+INVOICES_COLUMN_YEAR+" = "+year,null);
        // An aggregate without GROUP BY always yields exactly one row, so moveToFirst lands on it
        // even when no invoice matches.
        res.moveToFirst();
        double sum = res.getDouble(0);
        res.close();
        db.close();
        return sum;
    }

    /**
     * Narrows the monthly filter to one day, so two invoices with sub_totals 30 and 20 on the
     * requested day give 50.0.
     */
    public Double getDailySum(int day, int month, int year){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select sum("+INVOICES_COLUMN_SUB_TOTAL+") from "+
                INVOICES_TABLE_NAME+" where "+INVOICES_COLUMN_DAY+" = "+
                day+" and "+INVOICES_COLUMN_MONTH+" = "+
                month+" and "+INVOICES_COLUMN_YEAR+" = "+year,null);
        res.moveToFirst();
        double sum = res.getDouble(0);
        res.close();
        db.close();

        return sum;
    }
}
